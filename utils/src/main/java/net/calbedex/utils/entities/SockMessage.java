package net.calbedex.utils.entities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.calbedex.utils.NumberUtils;
import net.calbedex.utils.StringUtils;

import org.apache.commons.codec.binary.Base64;

/**
 * Key/value message whose command is kept under CMD. It serializes to ampersand-separated
 * key=value pairs, command first, each pair ending in '&'.
 */
public class SockMessage extends ParameterBag {

    public static final String CMD = "cmd";

    private static final String DEFAULT_ENCODING = "utf-8";

    public SockMessage() {
    }

    /**
     * Constructor, build a instance of SockMessage
     *
     * @param command the commmad to set
     * @param params
     *
     */
    public SockMessage(int command, ParameterBag params) {
        // Parameters are applied first so that the explicit command below replaces any CMD already
        // in params.
        super(params);
        put(CMD, command);

    }

    /**
     * Constructor, build a instance of SockMessage
     *
     * @param command the commmad to set
     *
     */
    public SockMessage(int command) {
        put(CMD, command);
    }

    /**
     * Split a cadena with ; separator and convert to Integer array.
     *
     * @param value Cadena de valores separados por ;
     * @return Array de valores
     */
    public static Integer[] strToIntSin0(String value) {
        // split drops trailing empty strings, so "1;;3;" yields three entries, not four. null is
        // the fallback for any entry that does not parse, empty ones included.
        return Arrays.asList(value.split(";")).stream()
                .map(i -> NumberUtils.parseInteger(i, null)).collect(Collectors.toList()).toArray(new Integer[0]);
    }

    /**
     * Convierte array de Integer ay una cadena partida por ; dejando vacios los elementos
     * iguales a 0
     *
     * @param values Array de Integer con valres
     * @return String resultado de union de elementos
     */
    public static String intToStrSin0(Integer[] values) {
        StringBuilder sb = new StringBuilder();
        // Every element writes a ';', null and 0 included, so position is kept: [1, 0, null, 4]
        // gives "1;;;4;".
        Arrays.asList(values).forEach(n -> {
            if (n != null && n != 0) {
                sb.append(n);
            }
            sb.append(";");
        });
        return sb.toString();
    }

    /**
     * Build a instance of SockMessage from ByteArrray
     *
     * @param data     input bytes
     * @param encoding string with encoding
     * @return SockMessage
     * @throws UnsupportedEncodingException
     * @throws MalformedSockMessageException
     */
    public static SockMessage buildFromByteArray(byte[] data, String encoding)
            throws UnsupportedEncodingException, MalformedSockMessageException {
        // trim removes leading and trailing chars up to U+0020, NUL padding included, before the
        // text is parsed.
        String sMessage = new String(data, encoding).trim();
        return buildFromString(sMessage, encoding);
    }

    /**
     * Build a instance of SockMessage from String
     *
     * @param data     String that contains the SockMessage
     * @param encoding string with encoding
     * @return SockMessage
     * @throws MalformedSockMessageException
     */
    public static SockMessage buildFromString(String data, String encoding) throws MalformedSockMessageException {
        ParameterBag parameters;
        try {
            parameters = ParameterBag.parse(data, encoding);
        } catch (UnsupportedEncodingException e) {
            // Rethrown unchecked because this method declares only MalformedSockMessageException.
            throw new IllegalStateException("Encoding no soportado", e);
        }
        // Accepts "cmd" or "CMD". When both are present, the lowercase key wins.
        String commandKey = parameters.get(CMD) != null ? CMD : CMD.toUpperCase();

        // A command that is not numeric rejects the whole message.
        if (!StringUtils.isNumeric(parameters.getString(commandKey))) {
            throw new MalformedSockMessageException();
        }
        // Integer.parseInt throws NumberFormatException for digits outside int range.
        int command = Integer.parseInt(parameters.getString(commandKey));
        // The command is stored again under lowercase CMD, so getCommand works even when the input
        // used "CMD".
        return new SockMessage(command, parameters);
    }

    /**
     * Build a instance of SockMessage from ByteArrray
     *
     * @param data     input bytes
     * @return SockMessage
     * @throws UnsupportedEncodingException
     * @throws MalformedSockMessageException
     */
    public static SockMessage buildFromByteArray(byte[] data) throws UnsupportedEncodingException, MalformedSockMessageException {
        return buildFromByteArray(data, DEFAULT_ENCODING);
    }

    public static boolean isBase64String(String stringValue) {
        // Uses the platform default charset. Checks only that every byte is a Base64 alphabet
        // character or whitespace, not that it decodes.
        return Base64.isArrayByteBase64(stringValue.getBytes());
    }

    public Integer getCommand() {
        return getInteger(CMD);
    }

    public void setCommand(Integer command) {
        put(CMD, command);
    }

    @Override
    public String toString() {
        String result;
        try {
            // An encoding failure does not propagate; its message text is returned as the result.
            result = toString(DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
            result = e.getMessage();
        }
        return result;
    }

    /**
     * Sobrecarga del metodo, se pasa como argumento el encoding
     *
     * @param encoding
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public String toString(String encoding) throws UnsupportedEncodingException {
        StringBuffer sb = new StringBuffer();
        // A null command prints as "cmd=null&". Command 5 with a=b gives "cmd=5&a=b&".
        sb.append(String.format("%s=%s&", CMD, getCommand()));

        // Only the lowercase key is filtered out; an uppercase "CMD" key is written like any
        // other.
        List<String> parametersKeys = keySet().stream().filter(x -> !x.equals(CMD))
                .collect(Collectors.toList());

        for (String key : parametersKeys) {
            String value = getString(key);
            String urlValue = (value == null) ? value : StringUtils.urlEncode(value, encoding);
            // Keys go through URLEncoder, values through StringUtils.urlEncode. A null value is
            // written as an empty "key=".
            sb.append(String.format("%s=%s&", URLEncoder.encode(key, encoding), urlValue == null ? StringUtils.EMPTY : urlValue));

        }
        return sb.toString();
    }

    /**
     * @param key
     * @param encoding
     * @return
     * @throws java.io.UnsupportedEncodingException
     */
    public String keyValuetoString(String key, String encoding) throws UnsupportedEncodingException {
        String value = getString(key);
        // Returns null for an absent value, where toString writes an empty value.
        return (value == null) ? value : StringUtils.urlEncode(value, encoding);
    }

    public String keyValuetoString(String key) throws UnsupportedEncodingException {
        String value = getString(key);
        return (value == null) ? value : StringUtils.urlEncode(value, DEFAULT_ENCODING);
    }

    public byte[] toByteArray(String encoding) throws UnsupportedEncodingException {
        // toString() always URL-encodes with DEFAULT_ENCODING; the argument affects only the
        // conversion to bytes.
        return toString().getBytes(encoding);
    }

    public byte[] toByteArray() throws UnsupportedEncodingException {
        return toByteArray(DEFAULT_ENCODING);
    }

}
