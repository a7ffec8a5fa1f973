package jalsavel.medical;

/**
 * 位置提供者
 * 
 */
public class KSLocationProvider{
	
}
