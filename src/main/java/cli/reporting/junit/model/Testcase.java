package cli.reporting.junit.model;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * JAXB model of one JUnit <testcase>. Element names default to the field names, except the captured
 * output, written as <system-out> and <system-err>. The lists start empty and are filled through
 * their getters.
 */
public class Testcase {
    @XmlAttribute
    @Setter
    private String name;
    @XmlAttribute
    @Setter
    private String classname;
    @XmlElement
    @Getter
    private List<Failure> failure = new ArrayList<>();
    @XmlElement(name = "system-err")
    @Getter
    private List<String> systemErr = new ArrayList<>();
    @XmlAttribute
    @Setter
    private String assertions;
    @XmlAttribute
    @Setter
    private String time;
    @XmlElement
    @Getter
    private List<Error> error = new ArrayList<>();
    @XmlAttribute
    @Setter
    private String status;
    @XmlElement
    @Setter
    private String skipped;
    @XmlElement(name = "system-out")
    @Getter
    private List<String> systemOut = new ArrayList<>();
}
