/*
 * Round-robin helpers. handleRoundRobinIteraciones steps an index down and wraps 0 to size-1, so
 * with size 3 it gives 2, 1, 0, 2. handleRoundRobin fetches the element at that index.
 */
package net.calbedex.sms;

import java.util.List;

public class SmsUtils {

	public static <T> T handleRoundRobin(List<T> equipos,int iteraciones){

		return equipos.get(iteraciones);
	}

	public static int handleRoundRobinIteraciones(List equipos,int iteraciones){
		int newIteraciones = 0;

		if(iteraciones == 0)
			newIteraciones = equipos.size()-1;
		else
			newIteraciones = iteraciones-1;

		return newIteraciones;

	}


}
