/*
 * Turns notification XML into Event objects with one shared XStream and passes each object to the
 * configured ICallBackProcessor. MsgRecvServiceImpl calls process for every incoming message. The
 * static parsXML and eventToXML work without an instance. The XStream starts from the default
 * security setup and permits only classes under the com.renvetro.cept.cps package tree.
 */
package com.renvetro.cept.cps.notification;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * Event Processor parses the notification XML into a POJO and then invokes the callback method.
 *
 */
public class EventProcessor {
    /**
     * Built once when the class is initialized and shared by every instance and by both static
     * helpers.
     */
    public static XStream xStream = createXStream();

    private static XStream createXStream() {
        XStream xs = new XStream(new DomDriver());
        XStream.setupDefaultSecurity(xs);
        // The ** wildcard admits classes in all subpackages too; any other type in the XML fails
        // to deserialize and parsXML returns null.
        xs.allowTypesByWildcard(new String[] { "com.renvetro.cept.cps.**" });
        return xs;
    }

    private ICallBackProcessor callBackProcessor;

    public EventProcessor() {

    }

    public EventProcessor(ICallBackProcessor cbp) {
        this.callBackProcessor = cbp;
    }

    /**
     * parses the xml message into CBP Event and delegates to register callbackProcessor;
     * a message that does not parse into an Event is skipped
     * @param eventXMLString
     */
    public void process(String eventXMLString) {
        Event event = parsXML(eventXMLString);
        if (event != null) {
            // A callback processor must be set through the constructor or setter, otherwise a
            // successfully parsed event throws NullPointerException here; the int it returns is
            // ignored.
            callBackProcessor.process(event);
        }
    }

    /**
     * parses the xml into Event POJO
     * @param eventXML
     * @return the parsed Event, or null if parsing fails
     */
    public static Event parsXML(String eventXML) {
        Event event = null;
        try {
            // Malformed XML, a disallowed type, or a root object that is not an Event
            // (ClassCastException) all end up as a null result.
            event = (Event) xStream.fromXML(eventXML);
        } catch (Exception exception) {
            // IGNORE THE EXCEPTIONS

        }
        return event;

    }

    /**
     * serializes the CBP Event POJO to xml string
     * @param event
     * @return the XML string
     */
    public static String eventToXML(Event event) {
        return xStream.toXML(event);
    }

    public ICallBackProcessor getCallBackProcessor() {
        return callBackProcessor;
    }

    public void setCallBackProcessor(ICallBackProcessor callBackProcessor) {
        this.callBackProcessor = callBackProcessor;
    }
}
