/*
 * Event-style holder carrying one text string, set by the constructor.
 */
package com.cyvarix.clean.function.clean.event;

public class Message {

	public String text;
	
	public Message(String text){
		this.text=text;
	}
	
}
