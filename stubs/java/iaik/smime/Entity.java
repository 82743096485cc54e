/*
 * Part of the stand-in for the IAIK S/MIME library (iaik.*, which no registry serves): the MIME
 * entity inside an S/MIME object, made and read with JavaMail.
 */
package iaik.smime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;

/** The MIME entity that an S/MIME object signs, encrypts or compresses. */
class Entity extends MimeBodyPart {

    // makes the entity of a content: a DataHandler, a Multipart, or an object of the given type
    Entity(Object content, String type, String encoding) throws MessagingException {
        if (content instanceof DataHandler) setDataHandler((DataHandler) content);
        else setContent(content, type);
        updateHeaders();
        if (encoding != null) setHeader("Content-Transfer-Encoding", encoding);
    }

    // reads an entity
    Entity(byte[] mime) throws MessagingException {
        super(new ByteArrayInputStream(mime));
    }

    // the entity as written, every line ended by CRLF as S/MIME wants it signed and encrypted
    byte[] canonical() throws MessagingException, IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeTo(raw);
        byte previous = 0;
        for (byte b : raw.toByteArray()) {
            if (b == '\n' && previous != '\r') out.write('\r');
            out.write(previous = b);
        }
        return out.toByteArray();
    }
}
