/*
 * Checks whether a file's leading bytes match the hex signature texts listed for each file
 * extension. signaturesForExtension maps an extension, case-insensitively, to its list and gives
 * an empty list for an unknown one; shouldSkipSignatureCheck uses that empty result to decide that
 * no check applies. hasValidSignature reads up to 16 bytes from the start of the file. For each
 * given extension it then turns the bytes at that extension's offset into hex text and compares it
 * with each signature. getVideoSignatureOffset supplies the offset, and signaturesForExtensions
 * concatenates lists.
 */
package epic.mychart.android.library.utilities;

import epic.mychart.android.library.customobjects.AttachmentSource;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Utility class for detecting file types by their signatures.
 */
public final class FileSignatureUtil {
    /**
     * Each signature is two-digit uppercase hex per byte with single spaces between bytes.
     * hasValidSignature compares plain strings, so lowercase hex or extra spaces would never
     * match.
     */
    private static List<String> GIF_SIGNATURES = Arrays.asList("47 49 46 38 37 61", "47 49 46 38 39 61");
    private static List<String> JPG_SIGNATURES = Arrays.asList("FF D8 FF DB", "FF D8 FF E0", "FF D8 FF E1");
    private static List<String> PNG_SIGNATURES = Arrays.asList("89 50 4E 47 0D 0A 1A 0A");
    private static List<String> TIFF_SIGNATURES = Arrays.asList("49 49 2A 00", "4D 4D 00 2A", "4D 4D 00 2B", "49 20 49");
    private static List<String> BMP_SIGNATURES = Arrays.asList("42 4D");
    private static List<String> TIF_SIGNATURES = Arrays.asList("49 49 2A 00", "4D 4D 00 2A", "4D 4D 00 2B", "49 20 49");
    private static List<String> PDF_SIGNATURES = Arrays.asList("25 50 44 46");
    private static List<String> JPEG_SIGNATURES = Arrays.asList("FF D8 FF DB", "FF D8 FF E0", "FF D8 FF E1");

    // Zip and Office document signatures that a DOCX file may begin with
    private static List<String> DOCX_SIGNATURES = Arrays.asList("50 4B 03 04", "50 4B 05 06", "50 4B 07 08",
            "50 4B 03 04 14 00 06 00", "D0 CF 11 E0 A1 B1 1A E1", "0D 44 4F 43", "CF 11 E0 A1 B1 1A E1 00",
            "DB A5 2D 00", "EC A5 C1 00");
    private static List<String> MOV_SIGNATURES = Arrays.asList("6D 6F 6F 76", "66 72 65 65", "6D 64 61 74", "77 69 64 65", "70 6E 6F 74", "73 6B 69 70");
    private static List<String> AVI_SIGNATURES = Arrays.asList("52 49 46 46");
    private static List<String> MPG_SIGNATURES = Arrays.asList("00 00 01 BA", "00 00 01 B3");
    private static List<String> MP4_SIGNATURES = Arrays.asList("66 74 79 70");
    /**
     * A single-byte signature such as "47" has length (2+1)/3 = 1, so only one byte is compared.
     */
    private static List<String> MPEG_SIGNATURES = Arrays.asList("00 00 01 BA", "47", "00 00 01 B3");
    private static List<String> WMV_SIGNATURES = Arrays.asList("30 26 B2 75");
    private static List<String> THREE_GP_SIGNATURES = Arrays.asList("66 74 79 70", "66 74 79 70");

    // Private constructor to prevent instances
    private FileSignatureUtil()
    {
        return;
    }

    static List<String> signaturesForExtension(String extension)
    {
        // The Locale.US upper-casing lets "jpg" match "JPG" whatever the device locale is. An
        // extension written with a leading dot, such as ".jpg", falls to the default case.
        switch (extension.toUpperCase(Locale.US)) {
            case "GIF":
                return GIF_SIGNATURES;
            case "JPG":
                return JPG_SIGNATURES;
            case "PNG":
                return PNG_SIGNATURES;
            case "TIFF":
                return TIFF_SIGNATURES;
            case "BMP":
                return BMP_SIGNATURES;
            case "TIF":
                return TIF_SIGNATURES;
            case "PDF":
                return PDF_SIGNATURES;
            case "JPEG":
                return JPEG_SIGNATURES;
            case "DOCX":
                return DOCX_SIGNATURES;
            case "MOV":
            case "QT":
                return MOV_SIGNATURES;
            case "AVI":
                return AVI_SIGNATURES;
            case "MPG":
                return MPG_SIGNATURES;
            case "MP4":
                return MP4_SIGNATURES;
            case "MPEG":
                return MPEG_SIGNATURES;
            case "WMV":
                return WMV_SIGNATURES;
            case "3GP":
                return THREE_GP_SIGNATURES;
            default:
                // Extension not supported, return an empty list
                return Collections.emptyList();
        }
    }

    /**
     * Keeps the order of the input and keeps duplicates, so ["JPG", "JPEG"] gives six entries. An
     * empty input list gives an empty result.
     */
    static List<String> signaturesForExtensions(List<String> extensions)
    {
        List<String> signatures = new ArrayList<>();
        for(String ext : extensions)
        {
            signatures.addAll(signaturesForExtension(ext));
        }

        return signatures;
    }

    /**
     * These types are compared starting at byte 4 of the file; every other extension is compared
     * from byte 0.
     */
    static int getVideoSignatureOffset(String extension) {
        switch (extension.toUpperCase(Locale.US)) {
            case "MOV":
            case "QT":
            case "MP4":
            case "3GPP":
            case "3GP":
                // Signatures that should appear at offset 4.
                return 4;
            default:
                return 0;
        }
    }

    /** An extension with no known signature can't be judged by its first bytes, so it is not checked. */
    public static boolean shouldSkipSignatureCheck(AttachmentSource source) {
        return signaturesForExtension(source.getExtension()).isEmpty();
    }

    /**
     * Whether the first bytes of the source's file match a signature of one of the given
     * extensions (at that extension's offset). An unreadable file has no valid signature.
     */
    public static boolean hasValidSignature(AttachmentSource source, List<String> extensions) {
        // Sixteen bytes are enough for every listed signature: the longest needs 8 bytes at offset
        // 0, and the offset types need 4 + 4 = 8.
        byte[] head = new byte[16];
        int read = 0;
        try (InputStream in = new FileInputStream(source.getPath())) {
            int n;
            // InputStream.read may fill fewer bytes than asked, so it is called repeatedly until
            // the buffer is full or it returns -1 at end of file. read counts only the bytes
            // actually filled.
            while (read < head.length && (n = in.read(head, read, head.length - read)) > 0) {
                read += n;
            }
        } catch (IOException | RuntimeException e) {
            return false;
        }
        for (String ext : extensions) {
            int offset = getVideoSignatureOffset(ext);
            for (String signature : signaturesForExtension(ext)) {
                // Every byte takes three characters except the last, which has no trailing space,
                // so "FF D8 FF DB" (11 characters) gives (11+1)/3 = 4 bytes.
                int length = (signature.length() + 1) / 3;
                // A signature that would reach past the bytes read is skipped. For example, a
                // 6-byte file checked as MP4 needs 4 + 4 = 8 bytes.
                if (offset + length > read) {
                    continue;
                }
                StringBuilder hex = new StringBuilder();
                for (int i = offset; i < offset + length; i++) {
                    // Formatter prints a negative byte as unsigned, so the byte -1 becomes "FF". A
                    // space goes before each byte except the first, which mirrors the signature
                    // format.
                    hex.append(hex.length() > 0 ? " " : "").append(String.format(Locale.US, "%02X", head[i]));
                }
                if (hex.toString().equals(signature)) {
                    return true;
                }
            }
        }
        // An empty extension list, or extensions that have no signatures, can never match here, so
        // the result is false.
        return false;
    }
}
