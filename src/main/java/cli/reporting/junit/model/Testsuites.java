/*
 * Has attributes for the name, the counts and the time, but nothing here derives them from the
 * suites, so the builder of the report sets the totals. testsuite has only a getter and starts
 * empty, so suites are appended to the returned list, and each one becomes a <testsuite> element.
 */
package cli.reporting.junit.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * JAXB model of the JUnit <testsuites>, the root of the report.
 */
@XmlRootElement(name = "testsuites")
public class Testsuites {
    @XmlAttribute
    @Setter
    private String name;
    @XmlAttribute
    @Setter
    private int tests;
    @XmlAttribute
    @Setter
    private int failures;
    @XmlAttribute
    @Setter
    private int errors;
    @XmlAttribute
    @Setter
    private int disabled;
    @XmlAttribute
    @Setter
    private double time;
    @XmlElement
    @Getter
    private List<Testsuite> testsuite = new ArrayList<>();
}
