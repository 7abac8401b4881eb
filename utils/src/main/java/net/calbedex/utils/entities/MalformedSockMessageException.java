/*
 * Checked IOException that SockMessage.buildFromString throws when the command value is not
 * numeric.
 */
package net.calbedex.utils.entities;

import java.io.IOException;

public class MalformedSockMessageException extends IOException {

}
