/*
 * Keeps one shared Aparcare for the process. It is null until resetAparcare or setAparcare runs,
 * and resetAparcare also writes a separator line to the denuncia log.
 */
package com;

import com.utilities.Utilities;

public class SingletonAparcare {
	
	//Singleton Aparcare Denuncia
	private static SingletonAparcare instance = null;
	
	private Aparcare aparcare;

	private SingletonAparcare() {
		aparcare = null;
	}
	
	public static SingletonAparcare getInstance() {
		if (null == instance) {
			instance = new SingletonAparcare();
		}
		return instance;
	}
	
	public void resetAparcare() {
		Utilities.escriureLogDenuncia("---------------------------------------------------------");
		aparcare = new Aparcare();
	}
	
	/**
	 * Returns null before the first reset or set, unlike SingletonRebut.getRebut, which creates
	 * its object on demand.
	 */
	public Aparcare getAparcare() {
		return aparcare;
	}
	
	public void setAparcare(Aparcare aparcare) {
		this.aparcare = aparcare;
	}

}
