/*
 * Keeps one shared Rebut. getRebut creates it on demand, resetRebut logs a separator and then
 * replaces it with a new one, and setRebut swaps in any object.
 */
package com;

import com.utilities.Utilities;

public class SingletonRebut {
	
	//Singleton Rebut
	private static SingletonRebut instance = null;
	
	private Rebut rebut;

	private SingletonRebut() {
		rebut = null;
	}
	
	public static SingletonRebut getInstance() {
		if (null == instance) {
			instance = new SingletonRebut();
		}
		return instance;
	}
	
	public void resetRebut() {
		Utilities.escriureLogDenuncia("---------------------------------------------------------");
		rebut = new Rebut();
	}
	
	/**
	 * A null stored by setRebut(null) is replaced here with a new, empty Rebut, so this method
	 * never returns null.
	 */
	public Rebut getRebut() {
		if (null == rebut) {
			rebut = new Rebut();
		}
		return rebut;
	}
	
	public void setRebut(Rebut rebut) {
		this.rebut = rebut;
	}

}
