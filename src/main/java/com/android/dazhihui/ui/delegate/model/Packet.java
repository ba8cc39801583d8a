/*
 * Frames, encrypts and parses the packets exchanged with the trade server, and also holds helpers
 * for session seeds, random ids and a failure toast. encodePackets wraps each payload in an inner
 * block holding a checksum or signature, a sequence, two lengths and the payload padded to 16
 * bytes. That block is encrypted by one of three schemes chosen by AppConfig flags, and a 22-byte
 * outer header guarded by ChecksumUtil goes in front of it. decodePackets reverses this and keeps
 * incomplete trailing bytes in a static field between calls. All session state is static and
 * shared: initSession, or the seed and token setup, must run before encrypted packets are encoded,
 * and reset clears it.
 */
package com.android.dazhihui.ui.delegate.model;

import android.content.Context;
import android.util.Base64;
import android.view.Gravity;
import android.widget.Toast;

import com.android.dazhihui.ServerConnectionManager;
import com.android.dazhihui.net.TradeRequest;
import com.android.dazhihui.ui.delegate.model.crypto.KeyManager;
import com.android.dazhihui.util.RsaCipher;
import com.android.dazhihui.util.AppConfig;
import com.android.dazhihui.util.Functions;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Vector;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 数据格式
 */
public class Packet {
	/**
	 * Created once by encryptSeedWithRsa and kept until reset; with the account token they derive
	 * encodedKey1.
	 */
	public static String sessionSeedB;
	public static String sessionSeedA;
	/**
	 * RSA ciphertext of sessionSeedB only; sessionSeedA is not encrypted here.
	 */
	public static byte[] encryptedSeed;
	private int type;
	private byte[] data;
	private int compressFlag;
	private int sequenceId;
	private int index;
	private int dataLength;
	/**
	 * AES key for the legacy scheme; while it is null, encoding or decoding a legacy encrypted
	 * packet returns null.
	 */
	public static byte[] sessionKey;
	/**
	 * Host captured by initSession and compared by isLoginValid.
	 */
	private static String loginKey;
	/**
	 * Base64 of the digest of seedA + seedB + token, computed on the first new-scheme encode and
	 * returned decoded by getEncodedKey.
	 */
	private static byte[] encodedKey1;

	/**
	 * Incremented once per encodePackets call, not per packet, and written as the inner sequence
	 * in the legacy scheme.
	 */
	private static int sequenceNo = 0;
	/**
	 * Copied into every outgoing header; overwritten by each decoded packet's index and by the
	 * setters below.
	 */
	private static int packetIndex = 0;
	/**
	 * Unconsumed tail of the previous decodePackets input, put in front of the next chunk.
	 */
	private static byte[] leftBytes = null;
	private static final Random random = new Random();
	/**
	 * Per-packet sequence for the new and session schemes; advanced after each encrypted packet
	 * and set to 1 by types 14, 0, 0xae and 0xa0.
	 */
	private static int requestSeq = 0;
	private static String accountToken;

	public static void initSession(byte[] byteArray, int seqNo) {
		sessionKey = byteArray;
		sequenceNo = seqNo;
		loginKey = ServerConnectionManager.getInstance().getPendingHost();
	}

	/**
	 * Scheme-specific seeds, token and digest state are cleared only when the new trade flag is
	 * on; KeyManager is reset in every case.
	 */
	public static void reset() {
		sessionKey = null;
		sequenceNo = 0;
		packetIndex = 0;

		if (AppConfig.isNewTradeFlag()) {
			encodedKey1 = null;
			sessionSeedA = null;
			sessionSeedB = null;
			encryptedSeed = null;
			accountToken = null;
			requestSeq = 0;
			HashUtil.reset();
			AesCipher.reset();
		}
		KeyManager.reset();
	}

	public static boolean isLoginValid() { // 检查登录主机是否已改变
		if (loginKey != null && loginKey.equals(ServerConnectionManager.getInstance().getPendingHost())) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean hasSessionKey() { // 是否已登录
		return sessionKey != null;
	}

	private Packet() {
	}

	/**
	 * Type 12 is switched to 0xac when the session flag is on, which sends the packet down the
	 * signed branch of encodePackets.
	 */
	public Packet(byte[] data)// 生成数据包
	{
		this(12, data);
		if (AppConfig.isSessionFlag()) {
			this.type = 0xac;
		}
	}

	public Packet(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	public Packet setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
		return this;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public static void clearPendingBytes() {
		leftBytes = null;
	}

	/**
	 * Each packet is changed in place: its data becomes the encrypted and possibly compressed
	 * form, so passing the same Packet again would wrap it twice. Returns null, dropping frames
	 * already built, when a needed key is missing or encryption throws.
	 */
	public static byte[] encodePackets(Packet[] packets, TradeRequest request) {
		DataBuffer dataBuffer = new DataBuffer();
		sequenceNo++;

		for (int i = 0; i < packets.length; i++) {
			Packet packet = packets[i];

			if (packet.type == 12)// 根据type的不用进行不同的处理
			{
				byte[] compressedData;
				DataBuffer sendData;
				int headerSkip;
				int remainder;
				if (AppConfig.isNewTradeFlag()) {
					compressedData = packet.data;
					sendData = new DataBuffer();
					sendData.skip(20);// 预留二代校验字节[16 byte]和包头
					sendData.writeInt(requestSeq);
					sendData.writeByte(0);
					sendData.writeInt(compressedData.length);
					sendData.writeInt(compressedData.length);
					sendData.writeBytes(compressedData);

					// 20 reserved bytes plus 13 header bytes; e.g. 100 data bytes give 133,
					// remainder (8+1)*16-133 = 11, so the block is 144 bytes.
					headerSkip = compressedData.length + 33;
					if (headerSkip % 16 != 0) {// 填充16字节倍数
						remainder = (headerSkip / 16 + 1) * 16 - headerSkip;
						sendData.skip(remainder);
					}
					if (encodedKey1 == null) {
						encodedKey1 = Base64.encode(HashUtil.digest((sessionSeedA + sessionSeedB + getAccountToken()).getBytes()), 0);
					}
					// The digest covers everything after the 20 reserved bytes, padding included,
					// and is written at offset 0.
					byte[] checksum = HashUtil.sessionDigest(sendData.getBytesFrom(20));
					sendData.writeBytesAt(0, checksum);
					packet.sequenceId = requestSeq;
					packet.data = AesCipher.encryptWithSequence(sendData.toByteArray(), packet.sequenceId);
					requestSeq += 1;
				} else {
					compressedData = packet.data;
					sendData = new DataBuffer();
					sendData.skip(16);// 预留二代校验字节[16 byte]
					sendData.writeInt(sequenceNo);
					sendData.writeByte(0);
					sendData.writeInt(compressedData.length);
					sendData.writeInt(compressedData.length);
					sendData.writeBytes(compressedData);

					// The 16-byte checksum slot is left out of the count; e.g. 10 data bytes give
					// 23, padded by 9 to 32, so the block is 48 bytes.
					headerSkip = compressedData.length + 4 + 9;
					if (headerSkip % 16 != 0) {// 填充16字节倍数
						remainder = (headerSkip / 16 + 1) * 16 - headerSkip;
						sendData.skip(remainder);
					}

					byte[] checksum = HashUtil.digest(sendData.getBytesFrom(16));
					sendData.writeBytesAt(0, checksum);

					// The key is checked only after the block is built, so a missing key shows up
					// here as a null result.
					if (sessionKey == null) {
						return null;
					}
					try {
						packet.data = AesCipher.encrypt(sendData.toByteArray(), sessionKey);
					} catch (Exception e) {
						Functions.logException(e);
						return null;
					}
				}
			} else if (packet.type == 0xac) {
				byte[] compressedData = packet.data;
				DataBuffer sendData = new DataBuffer();
				sendData.skip(32);// 预留三代校验字节[32 byte]
				sendData.writeInt(requestSeq);
				sendData.writeByte(0);
				sendData.writeInt(compressedData.length);
				sendData.writeInt(compressedData.length);
				sendData.writeBytes(compressedData);

				// 32-byte signature slot plus the same 13 header bytes, so the whole signed block
				// is a multiple of 16.
				int blockBoundary16 = compressedData.length + 45;
				if (blockBoundary16 % 16 != 0) {// 填充16字节倍数
					int remainder = (blockBoundary16 / 16 + 1) * 16 - blockBoundary16;
					sendData.skip(remainder);
				}
				if (KeyManager.getKey() == null) {
					return null;
				}
				try {
					byte[] bytes = RsaCipher.sign(sendData.getBytesFrom(32), KeyManager.getKey());
					sendData.writeBytesAt(0, bytes);
					packet.sequenceId = requestSeq;
					packet.data = KeyManager.encrypt(sendData.toByteArray(), packet.sequenceId);
					requestSeq += 1;
				} catch (Exception e) {
					Functions.logException(e);
					return null;
				}
			} else if (packet.type == 14 || packet.type == 0 || packet.type == 0xae
					|| packet.type == 0xa0) {
				// These types carry sequence 0 and restart the counter, so the next encrypted
				// packet uses 1.
				packet.sequenceId = 0;
				requestSeq = 1;
			}

			if (AppConfig.isNewTradeFlag() || AppConfig.isSessionFlag()) {
				// Called for each packet, so with several packets the request keeps the last one's
				// id.
				request.setSequenceId(packet.sequenceId);// 保存序列号
			}

			packet.index = packetIndex;
			// Recorded before compression, so the receiver can pass it to decompress as the
			// original length.
			packet.dataLength = packet.data.length;

			if (packet.type == 13 || packet.type == 15)
			{
				packet.compressFlag = 1;
				packet.data = PacketCompressor.compress(packet.data);// 进行数据包压缩
			}

			// Header layout: 4-byte checksum slot, flag, type, index, sequence, original length,
			// stored length, then data.
			int headerStart = dataBuffer.getPosition();
			dataBuffer.skip(4);
			dataBuffer.writeByte(packet.compressFlag);
			dataBuffer.writeByte(packet.type);
			dataBuffer.writeInt(packet.index);
			dataBuffer.writeInt(packet.sequenceId);
			dataBuffer.writeInt(packet.dataLength);
			dataBuffer.writeInt(packet.data.length);
			dataBuffer.writeBytes(packet.data);

			// The checksum covers every byte after the 4-byte slot, through the end of the
			// payload.
			int headerChecksum = ChecksumUtil.compute(dataBuffer.getBytesFrom(headerStart + 4));// 进行包头校验
			dataBuffer.writeIntAt(headerStart, headerChecksum);
		}

		return dataBuffer.toByteArray();
	}

	/**
	 * Returns all complete frames in the buffered input, or null when none is complete, a checksum
	 * fails, or the legacy key is missing.
	 */
	public static Packet[] decodePackets(byte[] receivedBytes) {
		DataBuffer dataBuffer = new DataBuffer();

		if (leftBytes != null && leftBytes.length != 0) {
			dataBuffer.writeBytes(leftBytes);
			dataBuffer.writeBytes(receivedBytes);
		} else {
			dataBuffer.writeBytes(receivedBytes);
		}

		dataBuffer.setPosition(0);
		Vector vector = new Vector(1);

		Packet packet = null;
		while (true) {
			int startPos = dataBuffer.getPosition();
			// 22 = 4 checksum + 1 flag + 1 type + four 4-byte ints.
			if (!dataBuffer.canRead(22)) {// 判断包头是否齐全
				leftBytes = dataBuffer.getBytesFrom(startPos);
				break;
			}
			packet = new Packet();
			int checksum = dataBuffer.readInt();
			int tempPos = dataBuffer.getPosition();
			packet.compressFlag = dataBuffer.readByte();
			packet.type = dataBuffer.readByte();
			packet.index = dataBuffer.readInt();
			packet.sequenceId = dataBuffer.readInt();
			packet.dataLength = dataBuffer.readInt();
			int dataLen = dataBuffer.readInt();
			if (!dataBuffer.canRead(dataLen)) {// 判断数据是否齐全
				// Saving from startPos keeps the header too, so the frame is parsed again from its
				// start on the next call.
				leftBytes = dataBuffer.getBytesFrom(startPos);
				break;
			}
			leftBytes = null;// 已经没有多余的了
			packet.data = dataBuffer.readBytes(dataLen);

			int newChecksum = ChecksumUtil.compute(dataBuffer.getBytes(tempPos, dataBuffer.getPosition() - tempPos));
			// One bad checksum discards the buffered tail and every packet already parsed in this
			// call.
			if (newChecksum != checksum) {
				leftBytes = null;
				return null;
			}

			packetIndex = packet.index;
			if (packet.compressFlag != 0) {
				packet.data = PacketCompressor.decompress(packet.data, packet.dataLength);// 进行数据包解压
			}

			// The mask compares only the low 8 bits, so 0xac matches even if the type byte came
			// back sign-extended.
			if (packet.type == 12 || (packet.type & 255) == 0xac)
			{
				if (AppConfig.isNewTradeFlag()) {
					packet.data = AesCipher.decryptWithSequence(packet.data, packet.sequenceId);
				} else if (AppConfig.isSessionFlag()) {
					packet.data = KeyManager.decrypt(packet.data, packet.sequenceId);
				} else {
					if (sessionKey == null) {
						return null;
					}
					packet.data = AesCipher.decrypt(packet.data, sessionKey);
				}
				DataBuffer payloadBuffer = new DataBuffer(packet.data);
				byte[] byteVerify = payloadBuffer.readBytes(16);
				if (AppConfig.isNewTradeFlag()) {
					// Skips the 4 bytes after the digest so the check starts at 20, matching the
					// reservation in encodePackets.
					payloadBuffer.readInt();
					if (!bytesEqual(byteVerify, HashUtil.sessionDigest(payloadBuffer.getBytesFrom(20))))
					{
						return null;
					}
				} else if (AppConfig.isSessionFlag()) {
					byteVerify = payloadBuffer.readBytesAt(0, 32);// 读校验字节
					payloadBuffer.setPosition(32);
					if (!bytesEqual(byteVerify, RsaCipher.sign(payloadBuffer.getBytesFrom(32), KeyManager.getKey()))) {
						return null;
					}
				} else {
					if (!bytesEqual(byteVerify, HashUtil.digest(payloadBuffer.getBytesFrom(16)))) {
						return null;
					}
				}

				payloadBuffer.readInt();// 读请求序列
				int compressFlag = payloadBuffer.readByte();// 读压缩标志
				int origDataLen = payloadBuffer.readInt();// 读原始长度
				int dataLength = payloadBuffer.readInt();// 读数据长度
				packet.data = payloadBuffer.readBytes(dataLength);
				if (compressFlag != 0) {
					packet.data = PacketCompressor.decompress(packet.data, origDataLen);// 进行数据包解压
				}
			}
			vector.addElement(packet);
			// Input that ends exactly on a frame boundary leaves leftBytes null, as set when the
			// last frame was read.
			if (!dataBuffer.hasRemaining()) {
				break;
			}
		}

		if (vector.size() == 0) {
			return null;
		}
		Packet[] packets = new Packet[vector.size()];
		for (int i = 0; i < packets.length; i++) {
			packets[i] = (Packet) vector.elementAt(i);
		}

		return packets;
	}

	/**
	 * Compares only the first a.length bytes; extra bytes in b are not looked at.
	 */
	public static boolean bytesEqual(byte[] a, byte[] b) {
		boolean result = false;
		for (int i = 0; i < a.length; i++) {
			if (a[i] != b[i]) {
				return result;
			}
		}
		result = true;
		return result;
	}

	/**
	 * After the modulo a non-negative draw lies in 0..9999999 and is then shifted up, giving an
	 * eight-digit id from 10000000 to 19999999.
	 */
	public static int nextRandomId() {
		int currentInt = Math.abs(random.nextInt());
		if (currentInt >= 10000000) {
			currentInt = currentInt % 10000000;
		}
		if (currentInt <= 10000000) {
			currentInt += 10000000;
		}

		return currentInt;
	}

	/**
	 * Each byte comes from a value in 0..255, cast to byte.
	 */
	public static byte[] randomBytes(int length) {
		byte[] buf = new byte[length];
		for (int i = 0; i < length; i++) {
			buf[i] = (byte) (Math.abs(random.nextInt()) % 256);
		}

		return buf;
	}

	/**
	 * 握手请求中的密钥类型：客户端支持的加密方式，各字节非 0。
	 */
	public static int getKeyType() {
		return 0x7F7F7F7F;
	}

	/**
	 * UTF-8 bytes are cut or zero-filled to the given length; e.g. "abc" with 8 gives 3 bytes and
	 * 5 zeros.
	 */
	public static byte[] encodeKeyPadded(String key, int lengh) {
		byte[] buf = DataBuffer.toUtf8Bytes(key);
		byte[] buf2 = new byte[lengh];
		System.arraycopy(buf, 0, buf2, 0, Math.min(buf.length, lengh));
		return buf2;
	}

	/**
	 * Returns true when data is present; when it is null, a centred short toast is shown and false
	 * is returned.
	 */
	public static boolean showFailToastIfNull(Packet data, Context c) {
		if (data == null) {
			Toast toast = Toast.makeText(c, "　　连接失败，请重试。", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return false;
		} else {
			return true;
		}
	}

	public static byte[] getEncodedKey() {
		return Base64.decode(encodedKey1, 0);
	}

	/**
	 * 三代，生成 SessionSeedA、SessionSeedB，并用 rsa 公钥加密 SessionSeedB
	 * 
	 * @param key
	 */
	public static void encryptSeedWithRsa(PublicKey key) {
		// Failures are logged, not rethrown; if doFinal throws, encryptedSeed keeps its previous
		// value.
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		} catch (NoSuchAlgorithmException e1) {
			Functions.logException(e1);
		} catch (NoSuchPaddingException e1) {
			Functions.logException(e1);
		}
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key);
		} catch (InvalidKeyException e1) {
			Functions.logException(e1);
		}
		// Seeds already present are reused, so calling this again only re-encrypts the same
		// sessionSeedB.
		if (sessionSeedA == null) {
			sessionSeedA = generateRandomString(16, 0);
		}
		if (sessionSeedB == null) {
			sessionSeedB = generateRandomString(16, 0);
		}
		try {
			encryptedSeed = cipher.doFinal(sessionSeedB.getBytes());
		} catch (IllegalBlockSizeException e) {
			Functions.logException(e);
		} catch (BadPaddingException e) {
			Functions.logException(e);
		}

	}

	/**
	 * Type 0 picks letter or digit with even odds for each character, type 1 gives only digits,
	 * and any other type yields an empty string.
	 */
	public static String generateRandomString(int size, int type) {

		String dst = "";
		Random random = new SecureRandom();
		for (int i = 0; i < size; i++) {
			if (type == 0) {
				String str = "char"; // 输出字母还是数字
				if (random.nextInt(2) % 2 == 0) {
					str = "char";
				} else {
					str = "num";
				}
				if ("char".equalsIgnoreCase(str)) // 字符串
				{
					// 65 and 97 start the upper- and lower-case ASCII letters, and the offset
					// 0..25 picks the letter.
					int nextInt = random.nextInt(2) % 2 == 0 ? 65 : 97;
					char value = (char) (nextInt + random.nextInt(26)); // 取得大写字母还是小写字母
					dst += value;
				} else if ("num".equalsIgnoreCase(str)) // 数字
				{
					dst += String.valueOf(random.nextInt(10));
				}
			} else if (type == 1) {
				dst += String.valueOf(random.nextInt(10));
			}
		}
		return dst;
	}

	public static void setPacketIndexAndToken(int packetIndex, String accountToken) {
		Packet.packetIndex = packetIndex;
		Packet.accountToken = accountToken;
	}

	public static String getAccountToken() {
		return accountToken;
	}

	public static void setPacketIndex(int packetIndex) {
		Packet.packetIndex = packetIndex;
	}
}
