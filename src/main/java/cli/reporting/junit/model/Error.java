/*
 * A write-only model: Lombok gives setters, and JAXB writes the annotated fields as attributes.
 */
package cli.reporting.junit.model;

import jakarta.xml.bind.annotation.XmlAttribute;

import lombok.Setter;

/**
 * JAXB model of a JUnit <error>.
 */
public class Error {
    @XmlAttribute
    @Setter
    private String message;
    @XmlAttribute
    @Setter
    private String type;
}
