/*
 * Collects PacketWriter packets and encodes them into one sequence of binary frames. encode
 * chooses what to send from the mode, the market type and whether a session id exists, and may put
 * a session packet before the caller's packets and screen and trailer packets after them.
 * serialize then writes each packet as a framed record. Every packet setter resets pending and
 * total to the list size, each send lowers pending, and the difference tells a response which
 * packet it answers. Serializing closes and clears the packets unless keepPackets is set.
 */
package com.android.dazhihui.net;

import android.os.Handler;
import android.os.Message;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.network.NetworkManager;
import com.android.dazhihui.ui.screen.ScreenState;
import com.android.dazhihui.util.Functions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PacketRequest extends BaseRequest
{
  /**
   * Written before every frame; setHeader forces it to 0 when no listener has been set yet.
   */
  protected byte header = 123;
  protected RequestMode mode = RequestMode.SCREEN;
  private List<PacketWriter> packets = new ArrayList();
  protected int pending = 0;
  protected int total = 0;
  private boolean keepAlive = true;
  private boolean keepPackets = false;
  private String tag="";
  
  public PacketRequest(){}

  public PacketRequest(PacketWriter packetWriter){
	  this.packets.add(packetWriter);
	  this.pending=this.packets.size();
	  this.total=this.pending;
  }
  
  public PacketRequest(PacketWriter packetWriter,RequestMode mode) {
	  this.packets.add(packetWriter);
	  this.mode=mode;
	  this.pending=this.packets.size();
	  this.total=this.pending;
  }
  
  public PacketRequest(PacketWriter[] packetWriterArray){
	  addPackets(packetWriterArray);
  }
  
  public void addPacket(PacketWriter packetWriter){
	  this.packets.add(packetWriter);
	  this.pending=this.packets.size();
	  this.total=this.pending;
  }
  
  public void setPacketArray(PacketWriter[] packetWriterArray){
	  clearPackets();
	  addPackets(packetWriterArray);
  }
  
  public void replacePacket(PacketWriter packetWriter){
	  clearPackets();	  
	  this.packets.add(packetWriter);
      this.pending=this.packets.size();
      this.total=this.pending;
  }
  
  public void setPacketList(List<PacketWriter> packetWriterList){
	  clearPackets();
	  if(null!=packetWriterList){
		  for(PacketWriter packetWriter:packetWriterList){
			  this.packets.add(packetWriter);
		  }
	  }
	  this.pending=this.packets.size();
      this.total=this.pending;
  }
  
  public void setHeader(byte header){
	  // The check reads listener at call time, so setListener must come first for the given header
	  // to take effect.
	  if(this.listener==null)
		  this.header=0;
	  else 
		  this.header=header;
  }
  
  private void addPackets(PacketWriter[] packetWriterArray){
	  if(null!=packetWriterArray){
		  for(PacketWriter packetWriter:packetWriterArray){
			  this.packets.add(packetWriter);
		  }
	  }
	  this.pending=this.packets.size();
      this.total=this.pending;
  }
  
  public void resetCounts(){
	  this.pending=this.packets.size();
      this.total=this.pending;
  }
   
  public byte getHeader(){
	  return this.header;
  }
  
  public void setMode(RequestMode mode){
	  this.mode=mode;
  }
  
  public byte []encode(){
	  PacketWriter[] writeArray=null;
	  for(PacketWriter pw:packets){
		  Functions.log("Protocol",pw.getFuncId()+" "+pw.getText());
	  }
	  // These two modes send exactly the caller's packets with nothing added.
	  if (this.mode == RequestMode.BEFRORE_LOGIN || this.mode == RequestMode.PROTOCOL_SPECIAL) {
		  writeArray = new PacketWriter[this.packets.size()];
	      for (int i = 0; i < this.packets.size(); i++) {
	    	  writeArray[i] = this.packets.get(i);
	      }
	      
	      
	    } else if ((NetworkManager.getInstance().getMarketSessionId() == 0L && getMarketType() == MarketType.MARKET) || (NetworkManager.getInstance().getSzMarketSessionId() == 0L && getMarketType() == MarketType.SZMARKET)) {
	      if (this.mode == RequestMode.SCREEN) {
	        // Two extra slots follow the caller's packets: a 2946 packet with the current screen
	        // code, then a bare 2963 packet.
	        writeArray = new PacketWriter[this.packets.size() + 2];
	        int j = 0;
	        int k = 0;
	        while (k < this.packets.size())
	        {
	        	writeArray[j] = this.packets.get(k);
	          k++;
	          j++;
	        }
	        PacketWriter tempWriter = new PacketWriter(2946);
	        tempWriter.writeInt(ScreenState.getInstance().getScreenCode());
	        writeArray[j] = tempWriter;
	        writeArray[(j + 1)] = new PacketWriter(2963);
	      }
	      else {
	        writeArray = new PacketWriter[this.packets.size()];
	        int j = 0;
	        while (j < this.packets.size()){
            writeArray[j] = this.packets.get(j);
            j++;
	        }
	      }
	    } else if (this.mode == RequestMode.SCREEN) {
	      // There are three fixed extras (2925 first, 2946 and 2963 after the packets), plus one
	      // each when the connection manager reports the session ready or open, so the array is
	      // filled exactly; with 2 packets and both flags set it holds 7.
	      int j = this.packets.size() + 3;
	      if (ServerConnectionManager.getInstance().isSessionReady()) {
	        j++;
	      }
	      if (ServerConnectionManager.getInstance().isSessionOpen()) {
	        j++;
	      }
	      writeArray = new PacketWriter[j];
	      writeArray[0] = new PacketWriter(2925);
	      if (getMarketType() == MarketType.SZMARKET)
	      {
	    	  // The 2925 packet carries the session id for this request's market; any type other
	    	  // than SZMARKET uses the market session id.
	    	  writeArray[0].writeLong(NetworkManager.getInstance().getSzMarketSessionId());
	      }
	      else
	      {
	    	  writeArray[0].writeLong(NetworkManager.getInstance().getMarketSessionId());
	      }
	      int k = 1;
	      int m = 0;
	      while (m < this.packets.size()) {
	    	  writeArray[k] = this.packets.get(m);
	        k++;
	        m++;
	      }
	      writeArray[k] = new PacketWriter(2946);
	      writeArray[k].writeInt(ScreenState.getInstance().getScreenCode());
	      writeArray[(k + 1)] = new PacketWriter(2963);
	      m = k + 2;
	      if (ServerConnectionManager.getInstance().isSessionReady())
	      {
	    	  writeArray[m] = new PacketWriter(2602);//0a2a
	    	  // Packet 2602 carries a fixed code string, a zero short, then the connection state
	    	  // and the last sequence number.
	    	  writeArray[m].writeString("SH600859");
	    	  writeArray[m].writeShort(0);
	    	  writeArray[m].writeShort(ServerConnectionManager.getInstance().getConnectState());
	    	  writeArray[m].writeShort(ServerConnectionManager.getInstance().getLastSeq());
	    	  m++;
	      }
	      if (ServerConnectionManager.getInstance().isSessionOpen())
	      {
	    	  writeArray[m] = new PacketWriter(2948);
	    	  writeArray[m].writeByte(2);
	    	  writeArray[m].writeString(ServerConnectionManager.getInstance().getLastMessage());
	      }
	    } else {
	      // Non-SCREEN modes with a session get only 2925 in front and 2963 behind, with no screen
	      // packet.
	      writeArray = new PacketWriter[this.packets.size() + 2];
	      writeArray[0] = new PacketWriter(2925);
	      if (getMarketType() == MarketType.SZMARKET) {
	    	  writeArray[0].writeLong(NetworkManager.getInstance().getSzMarketSessionId());
	      }
	      else {
	    	  writeArray[0].writeLong(NetworkManager.getInstance().getMarketSessionId());
	      }
	      int j = 0;
	      int k = 1;
	      while (j < this.packets.size()) {
	    	  writeArray[k] = this.packets.get(j);
	        k++;
	        j++;
	      }
	      writeArray[k] = new PacketWriter(2963);
	    }
	  /*
	   * 协议序列化 Begin
	   */
	  return serialize(writeArray);
  }

  private byte[] serialize(PacketWriter[] writers) {
	    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	    try {
	      // Read once so that every frame in the batch uses the same push setting.
	      boolean pushEnabled = ServerConnectionManager.getInstance().isPushEnabled();
	      // Each frame is a header byte, the function id (low byte then high byte), a flag byte, a
	      // zero byte, the payload length (low byte then high byte) and the payload; a header byte
	      // precedes every frame and none follows the last.
	      outputStream.write(this.header);
	        for(int i=0;i<writers.length;i++){
	        	outputStream.write(writers[i].getFuncId() & 0xFF);
	        	outputStream.write(writers[i].getFuncId() >>> 8 & 0xFF);
	        	// Push adds 64 to the flag: these four ids get 66 or 2, and ids not special-cased
	        	// get 64 or 0.
	        	if ((writers[i].getFuncId() == 2942) || (writers[i].getFuncId() == 2944) || (writers[i].getFuncId() == 2933) || (writers[i].getFuncId() == 2951)) {
        		  if (pushEnabled)
	          		outputStream.write(66);
        		  else 
	         			outputStream.write(2);
	         	}
        		else if(writers[i].getFuncId() == 3000){
        			// payload bytes 1 and 2 hold the inner function id
        			byte [] by = writers[i].toByteArray();
        			short high = (short)by[2];
        			short mid = (short)by[1];
        			if(high < 0){high = (short)(high + 256);}
        			if(mid < 0){mid = (short)(mid + 256);}
        			// The expression equals (high << 8) | mid. Bytes B8 and 0B give 0x0BB8, which
        			// is 3000, and select flag 80 with push or 16 without.
        			if(((high<<16)|(mid<<8))>>>8==3000){
        				if(pushEnabled)
        					outputStream.write(80);
        				else
        					outputStream.write(16);
        			}else if(pushEnabled){
        		     	outputStream.write(64);
			         }else
        		    	outputStream.write(0);
        		}else if(pushEnabled){
        			outputStream.write(64);
        		 }else
        			  outputStream.write(0);
        		
        		outputStream.write(0);
	            // Only the low 16 bits of the payload length are written.
	            outputStream.write(writers[i].toByteArray().length & 0xFF);
	            outputStream.write(writers[i].toByteArray().length >>> 8 & 0xFF);
	           
	            outputStream.write(writers[i].toByteArray());
	            if (i < writers.length - 1) {
	               outputStream.write(this.header);
	            }
	        }//for
	        return outputStream.toByteArray();
	      }
	   catch (Exception exception) {
	      exception.printStackTrace();
	    } finally {
	      try {
	        outputStream.close();
	      } catch (IOException closeException) {
	      }
	      // This runs after the frame is built and also on failure, so without keepPackets the
	      // request has no packets left to encode again; on failure the method returns null.
	      if (!keepPackets) {
	        clearPackets();
	      }
	    }
	    return null;
  }

  
  public boolean hasPending() {
    return this.pending > 0;
  }

  public void onSend()
  {
    this.pending -= 1;
  }

  public void send(Message message)
  {
    onSend();
    Object obj = message.obj;
    if ((obj != null) && ((obj instanceof PacketResponse)))
    {
      // Example: with total 3, the first send lowers pending to 2 and tags its response with index
      // 0; the next send tags index 1.
      int i = this.total - this.pending - 1;
      ((PacketResponse)message.obj).setRequestIndex(Integer.valueOf(i));
    }
    this.handler.sendMessage(message);
  }

  protected void onStart()
  {
    // A request that is not kept alive leaves the network manager as soon as it starts.
    if (!this.keepAlive) {
      unregister();
    }
  }

  public void setKeepAlive(boolean keepAlive)
  {
    this.keepAlive = keepAlive;
  }

  public boolean isKeepAlive()
  {
    return this.keepAlive;
  }

  public List<PacketWriter> getPackets()
  {
    return this.packets;
  }

  public void setKeepPackets(boolean keepPackets)
  {
    this.keepPackets = keepPackets;
  }

  public void clearPackets()
  {
    // Each writer is closed before the list is emptied; pending and total are left as they were.
    Object iterator = this.packets.iterator();
    while (((Iterator)iterator).hasNext())
    {
      PacketWriter packetWriter = (PacketWriter)((Iterator)iterator).next();
      if (packetWriter != null) {
        packetWriter.close();
      }
    }
    this.packets.clear();
  }

  public Handler getHandler()
  {
    return this.handler;
  }

  public void setTag(String tag)
  {
    this.tag = tag;
  }

  public static enum RequestMode
  {
    BEFRORE_LOGIN,  NO_SCREEN,  SCREEN,  PROTOCOL_SPECIAL;
    
    private RequestMode() {}
  }
}
