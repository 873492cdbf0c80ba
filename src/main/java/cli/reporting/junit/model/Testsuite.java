/*
 * The attributes hold one suite's name, counts and time, and whoever builds the report sets them.
 * testcase has only a getter, so cases are appended to the returned list, and each one is written
 * as a <testcase> element.
 */
package cli.reporting.junit.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * JAXB model of one JUnit <testsuite>.
 */
public class Testsuite {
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
    private List<Testcase> testcase = new ArrayList<>();
}
