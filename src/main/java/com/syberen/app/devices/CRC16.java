/*
 * Computes a 16-bit CRC (polynomial 0x1021, register starting at 0xFFFF, bits taken most
 * significant first, no final XOR) over a string's bytes or over a byte-array range; both
 * overloads share the bit loop and return 0 on any exception.
 */
package com.syberen.app.devices;

public class CRC16{

    public static int ComputeCRC( String sourceData ){
    	int crc = 0xFFFF;
        int polynomial = 0x1021;
        try {
            byte[] encodedSourceData = sourceData.getBytes();
            for(int i = 0; i < encodedSourceData.length; i++){
            	int b = (int)encodedSourceData[i];        	
	        	
	            for (int j = 0; j < 8; j++){
	                boolean bit = ((b >> (7 - j) & 1) == 1);
	                boolean c15 = ((crc >> 15 & 1) == 1);
	                crc <<= 1;
	                if (c15 ^ bit) crc ^= polynomial;
	            }
            }        
        } catch (Exception e) {
            return (0);
        }
        // The int register is never masked while shifting, and only bit 15 is tested, so this
        // final mask drops the higher bits.
        crc &= 0xffff;
        return crc;        
    }

    public static int ComputeCRC(byte[] encodedSourceData, int startPos, int endPos)
    {
    	int crc = 0xFFFF;
        int polynomial = 0x1021;
        try
        {
        	// endPos is exclusive; an index outside the array lands in the catch and yields 0.
        	for(int i = startPos; i < endPos; i++){
        	    int b = (int)encodedSourceData[i];
	        	
	            for (int j = 0; j < 8; j++)
	            {
	                boolean bit = ((b >> (7 - j) & 1) == 1);
	                boolean c15 = ((crc >> 15 & 1) == 1);
	                crc <<= 1;
	                if (c15 ^ bit) crc ^= polynomial;
	            }
        	}        
        } 
        catch (Exception e) 
        {
            return (0);
        }
        crc &= 0xffff;
        return crc;
    }

  
}
