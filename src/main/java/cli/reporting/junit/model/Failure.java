/*
 * Setters only; JAXB writes both annotated fields as attributes of the element.
 */
package cli.reporting.junit.model;

import jakarta.xml.bind.annotation.XmlAttribute;

import lombok.Setter;

/**
 * JAXB model of a JUnit <failure>.
 */
public class Failure {
    @XmlAttribute
    @Setter
    private String message;
    @XmlAttribute
    @Setter
    private String type;
}
