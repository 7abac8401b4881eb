/*
 * Contract that sends an SmsRequestObject and returns an SmsResponse.
 */
package net.calbedex.sms;

public interface SmsListener {

	public SmsResponse sendMessage(SmsRequestObject smsRequestObject);
	
}
