package com.vallenor.library.util;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Reads text values out of the feeds' XML. */
public final class XMLUtils {

    private XMLUtils() {
    }

    /** The value with XML/HTML entities decoded and surrounding whitespace removed; null stays null. */
    public static String getFromXML(String value) {
        if (value == null) {
            return null;
        }
        // Decoding runs before trimming, and trim leaves a decoded &nbsp; (U+00A0) in place.
        return unescape(value).trim();
    }

    /**
     * Like {@link #getFromXML(String)}, but keeps the inner line breaks: each line loses its
     * trailing blanks and Windows line ends become '\n'.
     */
    public static String getPreformattedFromXML(String value) {
        if (value == null) {
            return null;
        }
        // "\r\n" is replaced before a lone '\r', or each Windows line end would become two breaks.
        String text = unescape(value).replace("\r\n", "\n").replace('\r', '\n');
        // Only spaces and tabs before a break are removed; leading indentation stays.
        return text.replaceAll("[ \\t]+\n", "\n").trim();
    }

    /** The trimmed text of the first direct child element named {@code tag}, or null. */
    public static String getFirstChildrenValue(Element parent, String tag) {
        if (parent == null) {
            return null;
        }
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            // Only direct children are checked, and tag must not be null; the text includes that
            // of nested elements.
            if (n.getNodeType() == Node.ELEMENT_NODE && tag.equals(n.getNodeName())) {
                return n.getTextContent() == null ? null : n.getTextContent().trim();
            }
        }
        return null;
    }

    private static String unescape(String s) {
        if (s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder out = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int semi = c == '&' ? s.indexOf(';', i) : -1;
            // An entity name is 1 to 9 characters between '&' and ';'; "&;" and longer runs are
            // copied literally.
            if (semi > i + 1 && semi - i <= 10) {
                String name = s.substring(i + 1, semi);
                String rep = entity(name);
                if (rep != null) {
                    out.append(rep);
                    // Skipping past the ';' means "&amp;lt;" decodes once, to "&lt;".
                    i = semi + 1;
                    continue;
                }
            }
            // Unknown names such as "&copy;" are kept as written.
            out.append(c);
            i++;
        }
        return out.toString();
    }

    private static String entity(String name) {
        switch (name) {
            case "amp": return "&";
            case "lt": return "<";
            case "gt": return ">";
            case "quot": return "\"";
            case "apos": return "'";
            case "nbsp": return "\u00a0";
            default:
                try {
                    if (name.startsWith("#x") || name.startsWith("#X")) {
                        return new String(Character.toChars(Integer.parseInt(name.substring(2), 16)));
                    }
                    if (name.startsWith("#")) {
                        return new String(Character.toChars(Integer.parseInt(name.substring(1))));
                    }
                } catch (IllegalArgumentException e) {
                    return null;
                }
                return null;
        }
    }
}
