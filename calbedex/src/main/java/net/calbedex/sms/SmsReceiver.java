/*
 * Contract that takes a list of ReceivedSms and answers with a boolean.
 */
package net.calbedex.sms;

import java.util.List;

public interface SmsReceiver {

	public boolean messagesReceived(List<ReceivedSms> receivedMessages);
	
}
