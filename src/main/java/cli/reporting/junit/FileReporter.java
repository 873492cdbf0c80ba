/*
 * Marshals a Testsuites tree to a file through JAXB, with indented output.
 */
package cli.reporting.junit;

import cli.reporting.junit.model.Testsuites;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;

import java.io.File;

/**
 * Writes a JUnit report as formatted XML.
 */
public class FileReporter {
    private final Testsuites testsuites;

    public FileReporter(Testsuites testsuites) {
        this.testsuites = testsuites;
    }

    public void writeToFile(File file) throws JAXBException {
        // A new JAXB context is built on every call; binding it from Testsuites also covers the
        // classes its fields refer to, such as Testsuite and Testcase.
        Marshaller marshaller = JAXBContext.newInstance(Testsuites.class).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.marshal(testsuites, file);
    }
}
