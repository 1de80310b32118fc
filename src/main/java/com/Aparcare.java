package com;

public class Aparcare {
	private int numAparcare; // Número

	public Aparcare() {
		numAparcare = 0; // inicialitcem el número a 0
	}

	public void setNumber(int numero) {

		// Once the value is 1 it sticks, and later calls are ignored; only Reset() clears it.
		if (numero == 1) {
			numAparcare = 1; // un cop val 1, ja no es canvia fins al Reset

		}
		if (numAparcare == 1)
			return;

		numAparcare = numero;
	}

	public int getNumber() {
		return numAparcare;
	}

	public void Reset() {
		this.numAparcare = 0;

	}

}
