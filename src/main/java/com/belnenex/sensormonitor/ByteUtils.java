/*
 * Converts between numbers and byte arrays for the sensor message layout. Floats use ByteBuffer's
 * default big-endian order; ints are written by longToBytes and read by bytesToInt, both
 * big-endian as called here.
 */
package com.belnenex.sensormonitor;

import java.nio.ByteBuffer;

public class ByteUtils {

	
	 /**
	  * Reads a float from the first 4 bytes of b; a shorter array throws.
	  */
	 public static float bytesToFloat(byte[] b) {  
        return ByteBuffer.wrap(b).asFloatBuffer().get();  
        
	 }
	
	 public static byte[] floatToBytes(float f){
			 ByteBuffer buf = ByteBuffer.allocate(4);
			 byte[] b = new byte[4];
			 buf.asFloatBuffer().put(f);
			 buf.get(b);
			 
			 return b;
			
	 }
	
	 public static byte[] intToBytes(int v, int size) {  
		     return longToBytes(v, size, 1);  
		    } 
	
	 /**
	  * With order 1 the most significant byte comes first: 258 with size 4 gives 00 00 01 02. Any
	  * other order puts the least significant byte first; sizes under 8 keep only the low bytes.
	  */
	 public static byte[] longToBytes(long longInt, int size, int order) {  
	      int i;  
	      byte[] result = new byte[size];  
	      if (order == 1) {  
	       // big endian  
	       for (i = 0; i < result.length; i++) {  
	        result[i] = (byte) (longInt >> ((size - 1 - i) * 8) & 0xff);  
	       }  
	      } else {   
	       for (i = result.length - 1; i >= 0; i--) {  
	        result[i] = (byte) (longInt >> (i * 8) & 0xff);  
	       }  
	      }  
	      return result;  
	    } 
	 
	 public static int bytesToInt(byte[] in, int offset, int end) {  
		  int res = 0;
		 
		 	// end is an inclusive index, not a count. (data, 12, 15) reads 4 bytes
		 	// big-endian, and only the last 4 bytes read survive the shifts.
		 	for (int i = offset; i <= end; i++) {  
		   byte b = in[i];
		   res <<= 8;  
		   res = res|(b&0x0FF);	 
		   }
		 return res;
		     
		}
	
}
