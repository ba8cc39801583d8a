/*
 * Decodes a received byte array field by field through a DataInputStream, reading multi-byte
 * numbers little-endian, low byte first. Each read consumes bytes in order, so callers must read
 * fields in the sequence they were written. Most reads swallow I/O errors and return a default (0,
 * -1 or null) instead of throwing. Counts for arrays, vectors and strings come from readCount, an
 * unsigned 16-bit prefix.
 */
package com.android.dazhihui.net;

import com.android.dazhihui.util.Functions;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

public class PacketReader{
	private ByteArrayInputStream byteStream;
	private DataInputStream input;
	
	public PacketReader(byte []data){
		this.byteStream=new ByteArrayInputStream(data);
		this.input=new DataInputStream(this.byteStream);
		try{
		    this.input.available();
		}catch(IOException e){
			Functions.logException(e);
		}
	}
	
	public int readCount(){
		return readShort();
	}
	
	/**
	 * Returns the signed byte, from -128 to 127, or 0 when no byte is left.
	 */
	public int readByte(){
		byte value=0;
		try{
			value=this.input.readByte();
		}catch(Exception e){
			
		}
		return value;
	}
	
	/**
	 * Leaves offset zero bytes at the front: with offset 2 and 3 bytes left, the result has length
	 * 5 and the data sits in positions 2 to 4.
	 */
	public byte []readRemaining(int offset){
		byte []result=null;
		try{
			int length=this.input.available();
			result=new byte[length+offset];
			for(int i=0;i<length;i++){
				result[i+offset] = input.readByte();
			}
		}catch(IOException e){
			result=null;
		}
		return result;
	}
	
	public int remaining(){
		// -1 reports a stream failure, as distinct from 0 bytes left.
		int count=-1;
		try{
			count=this.input.available();
		}catch(IOException e){
			
		}
		return count;
	}
	
	public byte[] readBytes(int length) throws IOException {
		byte[] result=new byte[length];
		// If fewer than length bytes remain, the tail of the array stays zero.
		this.input.read(result);
		return result;
	}
	
	public int readSignedShort(){
		int value = readShort();
		// Bit 15 set means negative: for 0xFFFF, the complement plus one, masked to 16 bits, is 1,
		// so the result is -1.
		if(value >> 15 != 0)
			return (((value ^ 0xffffffff) + 1 & 65535) * -1);
		else
			return value;
	}
	
	public int readShort() {
		int value = 0;
		try {
			int b0 = input.read();
			int b1 = input.read();
			// A negative value from read marks the end of the stream, and the result is then 0.
			if ((b0 | b1) < 0) {
				throw new EOFException();
			}
			value = ((b0 << 0) + (b1 << 8));
		} catch (IOException e) {
		}
		return value;
	}
	
	public int readSignedInt(){
		int value = readInt();
		if ((value >> 31) != 0) {
			// Example: for 0xFFFFFFFE the complement plus one is 2, which gives -2.
			return (0 - ((value ^ 0xffffffff) + 1 & 0xffffffff));
		} else {
			return value;
		}
	}
	
	public int readInt24() {
		int value = 0;
		try {
			int b0 = input.read();
			int b1 = input.read();
			int b2 = input.read();
			if ((b0 | b1 | b2) < 0) {
				throw new EOFException();
			}
			value = ((b0 << 0) + (b1 << 8) + (b2 << 16));
			// Bit 23 is the sign of the 24-bit value: bytes FF FF FF give 0xFFFFFF and then -1.
			if (value >> 23 != 0) {
				value = (((value ^ 0xffffffff) + 1 & 16777215) * -1);
			}
		} catch (IOException e) {
		}
		return value;
	}
	
	public int readInt() {
		int value = 0;
		try {
			int b0 = input.read();
			int b1 = input.read();
			int b2 = input.read();
			int b3 = input.read();
			if ((b0 | b1 | b2 | b3) < 0) {
				throw new EOFException();
			}
			value = ((b0 << 0) + (b1 << 8) + (b2 << 16) + (b3 << 24));
		} catch (IOException e) {
		}
		return value;
	}
	
	public float readFloat(){
		float f = 0;
		try {
			f = Float.intBitsToFloat(this.readInt());
		} catch (Exception e) {
		}
		return f;
	}
	
	
	public long readPackedLong(){
		long ret = 0;
		try{
			int flags = this.input.read();
			int home = this.input.read();
			int byte3 = this.input.read();
			int byte4 = this.input.read();
			if ((flags | home | byte3 | byte4) < 0) {
				throw new EOFException();
			}
			// The top two bits of the fourth byte choose a left shift of 4, 8 or 12, applied to
			// the low 30 bits. For bytes 01 00 00 40 the base is 1, shifted by 4 to give 16. With
			// both bits clear, the four bytes are taken as a plain 32-bit value.
			if ((byte4 & 0xc0) == 64) {
				int mask = byte4 & 0x3f;
				ret = ((long) ((flags << 0)
						+ (home << 8)
						+ (byte3 << 16)
						+ (mask << 24))) << 4;
			}
			else if ((byte4 & 0xc0) == 128) {
				int mask = byte4 & 0x3f;
				ret = ((long) ((flags << 0)
						+ (home << 8)
						+ (byte3 << 16)
						+ (mask << 24))) << 8;
			}
			else if((byte4 & 0xc0) == 192){
				int mask = byte4 & 0x3f;
				ret = ((long) ((flags << 0)
						+ (home << 8)
						+ (byte3 << 16)
						+ (mask << 24))) << 12;
			}else{
				ret = (long) (flags << 0 | home << 8 | byte3 << 16 | byte4 << 24);
			}
		}catch(IOException e){
			
		}
		return ret;
	}
	
	public int[] readIntArray(){
		int []ret=new int[readCount()];
		for(int i=0;i < ret.length;i++){
			ret[i]=readInt();
		}
		return ret;
	}
	
	public int readSignMagnitude(){
		int ret = -1;
		try{
			int byte0 = this.input.read();
			int home = this.input.read();
			int byte2 = this.input.read();
			int flag = this.input.read();
			if ((byte0 | home | byte2 | flag) < 0) {
				throw new EOFException();
			}
			ret = byte0 << 0
					| home << 8
					| byte2 << 16
					| (flag & 0x7f) << 24;
			
			// Bit 31 is a sign flag, not two's complement: bytes 05 00 00 80 read as -5.
			if((flag&0x80) != 0){
				ret = -ret;
			}
		}catch(IOException e){
			
		}
		return ret;
	}
	
	public long readLong(){
		long ret = 0L;
		try {
			// Reading into longs keeps shifts of 32 and more from wrapping as they would on an
			// int.
			long byte0 = this.input.read();
			long byte1 = this.input.read();
			long byte2 = this.input.read();
			long byte3 = this.input.read();
			long byte4 = this.input.read();
			long byte5 = this.input.read();
			long byte6 = this.input.read();
			long byte7 = this.input.read();
			if((byte0 | byte1 | byte2 | byte3 | byte4 | byte5 | byte6 | byte7) < 0L){
				throw new EOFException();
			}
			ret = ((byte0 << 0)
					+ (byte1 << 8)
					+ (byte2 << 16)
					+ (byte3 << 24)
					+ (byte4 << 32)
					+ (byte5 << 40)
					+ (byte6 << 48)
					+ (byte7 << 56));
		}catch(IOException e){
			
		}
		return ret;
	}
	
	public String readString(){
		String data=null;
		try{
			// A count of 0 yields an empty string; if fewer bytes remain than counted, the missing
			// ones decode as zero bytes.
			byte []bytes=new byte[readCount()];
			this.input.read(bytes);
			data=new String(bytes, "UTF-8");
		}catch(IOException e){
			
		}
		return data;
	}
	
	public String[] readStringArray() {
		String [] arrayOfString = new String[readCount()];
		for (int i = 0; i < arrayOfString.length; i++) {
			arrayOfString[i] = readString();
		}
		return arrayOfString;
	}
	
	public int readShortOrInt(int payLoad){
		// A payLoad of 0 reads 2 bytes; any other value reads 4.
		return (payLoad == 0) ? readShort() : readInt();
	}
	
	public byte [] readAllBytes(){
		byte [] result=null;
		try{
			int length=this.input.available();
			result=new byte[length];
			for(int i=0;i<length;i++){
				result[i]=this.input.readByte();
			}
		}catch(IOException e){
			result=null;
		}
		return result;
	}
	
	public Vector<String> readStringVector(){
		int length=readCount();
		Vector<String> stringVector = new Vector<String>(length);
		for(int i=0;i<length;i++){
			stringVector.addElement(readString());
		}
		return stringVector;
	}
	
	public void close(){
		try{
			if(this.input != null){
				this.input.close();
			}
			if(this.byteStream != null){
				this.byteStream.close();
			}
			// Nulling both streams makes a second close do nothing.
			this.input = null;
			this.byteStream = null;
		}catch(IOException e){}
	}
}
