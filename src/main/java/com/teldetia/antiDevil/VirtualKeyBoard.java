/*
 * Declares the callback that delivers a key code and flag to a listener.
 */
package com.teldetia.antiDevil;

public class VirtualKeyBoard
{
	public interface KeyCallback 
	{
		public void onKeyEvent(int keycode, int flag);
	}
}
