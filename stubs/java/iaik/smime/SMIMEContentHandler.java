/*
 * Part of the stand-in for the IAIK S/MIME library (iaik.*, which no registry serves): the
 * JavaBeans Activation content handler that META-INF/mailcap names for multipart/signed and
 * application/(x-)pkcs7-mime. It reads such bodies into SignedContent, EncryptedContent and
 * CompressedContent (BouncyCastle parses the CMS) and writes those objects.
 */
package iaik.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.IOException;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Multipart;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSCompressedData;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedData;

/** Content handler of the S/MIME types. */
public class SMIMEContentHandler implements DataContentHandler {

    /** Returns no flavors: the content is had with getContent. */
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    /** Returns null: the content is had with getContent. */
    public Object getTransferData(DataFlavor flavor, DataSource source) {
        return null;
    }

    /** Reads an S/MIME body into a SignedContent, EncryptedContent or CompressedContent. */
    public Object getContent(DataSource source) throws IOException {
        try {
            if (source.getContentType().toLowerCase().startsWith("multipart/")) return new SignedContent(source);
            ContentInfo info = ContentInfo.getInstance(source.getInputStream().readAllBytes());
            ASN1ObjectIdentifier type = info.getContentType();
            if (type.equals(CMSObjectIdentifiers.signedData)) return new SignedContent(new CMSSignedData(info));
            if (type.equals(CMSObjectIdentifiers.envelopedData)) return new EncryptedContent(new CMSEnvelopedData(info));
            return new CompressedContent(new CMSCompressedData(info));
        } catch (MessagingException | CMSException e) {
            throw new IOException(e);
        }
    }

    /** Writes a SignedContent, EncryptedContent or CompressedContent. */
    public void writeTo(Object object, String mimeType, OutputStream os) throws IOException {
        try {
            if (object instanceof Multipart) ((Multipart) object).writeTo(os);
            else if (object instanceof EncryptedContent) ((EncryptedContent) object).writeTo(os);
            else ((CompressedContent) object).writeTo(os);
        } catch (MessagingException e) {
            throw new IOException(e);
        }
    }
}
