/*
 * Holds a Bluetooth device's name and address, set once in the constructor, plus paired and found
 * flags that start false and change only through their setters.
 */
package com.android.SOM_PDA;

public class BluetoothDevice {

	/**
	 * Boxed Booleans, so a setter can store null.
	 */
	private Boolean isPaired;
	private Boolean isFounded;
	private String mName;
	private String mAddress;
	
	public BluetoothDevice(String name, String address) {
		super();
		this.mName = name;
		this.mAddress = address;		
		isPaired = false;
		isFounded = false;
	}
	
	public String getName() {
		return mName;
	}
	
	public String getAddress() {
		return mAddress;
	}
		
	public Boolean getPaired() {
		return isPaired;
	}

	public void setPaired(Boolean paired) {
		isPaired = paired;
	}
	
	public Boolean getFounded() {
		return isFounded;
	}
	
	public void setFounded(Boolean founded) {
		isFounded = founded;
	}
}
