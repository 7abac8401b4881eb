/*
 * Keeps a command number under the "cmd" key alongside other key-value pairs, and turns it to and
 * from text such as "cmd=5&a=x&". Reading decodes and trims bytes, then buildFromString parses the
 * pairs and requires a numeric command. Writing goes through toString(encoding), and toByteArray
 * encodes that text.
 */
package net.calbedex.utils.entities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.calbedex.utils.NumberUtils;
import net.calbedex.utils.StringUtils;

import org.apache.commons.codec.binary.Base64;

public class SockMessage extends ParameterBag {
	
	public static final String CMD = "cmd";
	
	private static final String DEFAULT_ENCODING = "utf-8";

	public SockMessage() {
		super();
	}

	
	public SockMessage(int command) {
		super();
		put(CMD, command);
	}

	
	/**
	 * Gives one slot per ";"-separated piece, in order, each passed to NumberUtils.parseInteger
	 * with null as its second argument. split drops trailing empty pieces, so "1;;3;" yields three
	 * slots.
	 */
	public static Integer[] strToIntSin0(String value){
		return Arrays.asList(value.split(";")).stream().map(i -> NumberUtils.parseInteger(i, null)).collect(Collectors.toList()).toArray(new Integer[0]);
	}
	
	/**
	 * Writes each value followed by ";", and leaves null or zero as a bare separator, so {1, 0, 3}
	 * becomes "1;;3;".
	 */
	public static String intToStrSin0(Integer[] values){
		StringBuilder sb = new StringBuilder();
		Arrays.asList(values).forEach(n -> {if(n != null && n != 0) sb.append(n);
				sb.append(";");
				});
		return sb.toString();
	}
	
	/**
	 * Construye un objeto SockMessage a partir de un arreglo de bytes codificado
	 * con el encoding indicado.
	 *
	 * @param data
	 * @param encoding
	 * @return
	 * @throws UnsupportedEncodingException
	 * @throws MalformedSockMessageException
	 */
	public static SockMessage buildFromByteArray(byte[] data, String encoding) throws UnsupportedEncodingException, MalformedSockMessageException {
		// trim removes leading and trailing characters up to the space character, trailing zero
		// bytes included. An unknown encoding name throws UnsupportedEncodingException here.
		String sMessage = new String(data,encoding).trim();
		return buildFromString(sMessage, encoding);
	}
	
	/**
	 * Construye un objeto SockMessage a partir de un String codificado con
	 * el encoding indicado.
	 *
	 * @param data
	 * @param encoding
	 * @return
	 * @throws MalformedSockMessageException
	 */
	public static SockMessage buildFromString(String data, String encoding) 
			throws MalformedSockMessageException {

		ParameterBag parameters;
		try {
			parameters = ParameterBag.parse(data, encoding);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure becomes an unchecked exception, so MalformedSockMessageException
			// is the only checked exception that callers see.
			throw new IllegalStateException("Encoding no soportado", e);
		}
		
		// Lowercase "cmd" wins when present; otherwise the command is read from "CMD", so
		// "CMD=7&a=x" is accepted too.
		String commandKey	= parameters.get(CMD) != null	? CMD : CMD.toUpperCase();
		
		if(!StringUtils.isNumeric(parameters.getString(commandKey))){
			throw new MalformedSockMessageException();
		}
		
		int command = Integer.parseInt(parameters.getString(commandKey));
		
		SockMessage instance = new SockMessage(command);
		// Every parsed pair is put after the command, including the pair under the key the command
		// was read from.
		parameters.forEach((x,y) -> instance.put(x, y));
		
		return instance;
	}
	
	public static SockMessage buildFromByteArray(byte[] data) throws UnsupportedEncodingException, MalformedSockMessageException{
		return buildFromByteArray(data, DEFAULT_ENCODING);
	}
	
	public static boolean isBase64String(String stringValue){
        return Base64.isArrayByteBase64(stringValue.getBytes());
    }
	
	
	public Integer getCommand() {
		return getInteger(CMD);
	}
	
	public void setCommand(Integer command) {
		put(CMD, command);
	}
	
	@Override
	/**
	 * Genera un String codificado en utf-8 con el command y los
	 * pares clave valor del ParameterBag.
	 * 
	 * @return
	 */
	public String toString() {
		// If utf-8 were rejected, the exception message is returned as the text instead of an
		// exception being thrown.
		String result; 
		try{
			result = toString(DEFAULT_ENCODING);
		}catch(UnsupportedEncodingException e){
			result = e.getMessage();
		}
		return result;
	}
	
	/**
	 * Genera un String representando todos los pares clave valor, separados por &.
	 * 
	 * @param encoding
	 * @return
	 */
	public String toString(String encoding) throws UnsupportedEncodingException{
		StringBuffer sb = new StringBuffer();
		// The command always comes first, and every pair, the last one included, ends with "&".
		sb.append(String.format("%s=%s&",CMD,getCommand()));
		List<String> parametersKeys = keySet().stream().filter(x ->  !x.equals(CMD)).collect(Collectors.toList());
		for(String key : parametersKeys) {
			String value = getString(key);
			String urlValue = value == null? value :StringUtils.urlEncode(value,encoding);
			// Keys go through URLEncoder and values through StringUtils.urlEncode, and a null
			// value is written as StringUtils.EMPTY.
			sb.append(String.format("%s=%s&",URLEncoder.encode(key,encoding),urlValue == null?StringUtils.EMPTY : urlValue));
		}
		
		return sb.toString();
	}
	
	public String keyValuetoString(String key, String encoding) throws UnsupportedEncodingException{
		String value = getString(key);
		return value == null? value :StringUtils.urlEncode(value,encoding);
	}
	
	public String keyValuetoString(String key) throws UnsupportedEncodingException{
		String value = getString(key);
		return value == null? value :StringUtils.urlEncode(value,DEFAULT_ENCODING);
	}
	
	/**
	 * The text comes from toString(), which URL-encodes with utf-8; encoding only sets how that
	 * text becomes bytes.
	 */
	public byte[] toByteArray(String encoding) throws UnsupportedEncodingException{
		return toString().getBytes(encoding);
	}
	
	public byte[] toByteArray() throws UnsupportedEncodingException{
		return toByteArray(DEFAULT_ENCODING);
	}
	
	
}
