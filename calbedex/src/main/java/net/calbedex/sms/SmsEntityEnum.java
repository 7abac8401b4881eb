/*
 * Extends EntityEnum with SUCCESS_CODE, fixed at zero.
 */
package net.calbedex.sms;

import net.calbedex.utils.EntityEnum;

public interface SmsEntityEnum extends EntityEnum{


	public static final int SUCCESS_CODE = 0;
	
}
