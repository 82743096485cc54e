/*
 * Stand-in for the IAIK S/MIME library's compressed content (iaik.*, which no registry serves):
 * compresses with BouncyCastle's CMSCompressedDataGenerator and ZlibCompressor and expands with
 * its CMSCompressedData; the entity is made with JavaMail. SMIMEContentHandler reads
 * application/pkcs7-mime compressed data back into this class.
 */
package iaik.smime;

import iaik.asn1.structures.AlgorithmID;

import java.io.IOException;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;

import javax.activation.DataHandler;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSCompressedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.ZlibCompressor;
import org.bouncycastle.cms.jcajce.ZlibExpanderProvider;

/** Compressed content. It is compressed once, when first needed. */
public class CompressedContent {

    // the content to compress: a DataHandler, a Multipart, or an object of the MIME type
    private Object content;

    private String type;

    // the compressed data, made or received
    private CMSCompressedData compressed;

    /** Creates content to compress. */
    public CompressedContent() {
    }

    // reads compressed data
    CompressedContent(CMSCompressedData compressed) {
        this.compressed = compressed;
    }

    /** Sets the compression algorithm; only AlgorithmID.zlib_compress is known. */
    public void setCompressionAlgorithm(AlgorithmID algorithm) throws NoSuchAlgorithmException {
        if (!AlgorithmID.zlib_compress.equals(algorithm)) throw new NoSuchAlgorithmException("not supported: " + algorithm);
    }

    /** Sets the content to compress from a DataHandler. */
    public void setDataHandler(DataHandler handler) throws MessagingException {
        content = handler;
    }

    /** Sets a text as the content to compress. */
    public void setText(String text) throws MessagingException {
        setContent(text, "text/plain; charset=UTF-8");
    }

    /** Sets the content to compress. */
    public void setContent(Object content, String type) throws MessagingException {
        this.content = content;
        this.type = type;
    }

    /** Sets a multipart as the content to compress. */
    public void setContent(Multipart multipart) throws MessagingException {
        content = multipart;
    }

    /** Returns the MIME type of compressed content. */
    public String getContentType() {
        return "application/pkcs7-mime; smime-type=compressed-data; name=\"smime.p7z\"";
    }

    /** Returns the content of the expanded entity, such as the String of a text/plain entity. */
    public Object getContent() throws MessagingException, IOException, CMSException {
        return new Entity(compressed().getContent(new ZlibExpanderProvider())).getContent();
    }

    /** Writes the CMS encoding of the compressed data. */
    public void writeTo(OutputStream os) throws MessagingException, IOException {
        os.write(compressed().getEncoded());
    }

    // the compressed data, made from the content the first time
    private CMSCompressedData compressed() throws MessagingException, IOException {
        if (compressed != null) return compressed;
        try {
            compressed = new CMSCompressedDataGenerator().generate(
                    new CMSProcessableByteArray(new Entity(content, type, null).canonical()), new ZlibCompressor());
            return compressed;
        } catch (CMSException e) {
            throw new MessagingException("cannot compress the content: " + e.getMessage(), e);
        }
    }
}
