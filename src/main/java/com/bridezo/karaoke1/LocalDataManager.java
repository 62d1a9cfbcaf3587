/*
 * Indexes songs held in local data files and extracts one song's audio and lyric bytes into cache
 * files. loadInfo must run first: it reads every .inf file in the local karaoke directory into a
 * map keyed by song number, and hasSong and copyAndDecode see only what that map holds.
 * copyAndDecode takes a record's id, offsets and lengths, copies a byte range out of DATA<id>.DAT
 * and LYRIC<id>.DAT, and transforms each byte on the way.
 */
package com.bridezo.karaoke1;

import com.bridezo.common.Utils;
import com.bridezo.dto.DataInfo;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.Map;

public class LocalDataManager {
	private static LocalDataManager instance = null;
	/**
	 * Maps a song number string to its record. A later record with the same number replaces the
	 * earlier one, and loadInfo never clears the map.
	 */
	private final Map<String, DataInfo> dataInfos;
	
	private LocalDataManager(){
		dataInfos = new HashMap<String, DataInfo>();
	}
	
	/**
	 * The instance is created on the first call, and every caller shares its one map.
	 */
	public static LocalDataManager getInstance(){
		if(instance == null){
			instance = new LocalDataManager();
		}
		return instance;
	}
	
	public void loadInfo(){
		//THU MUC
		String localDir = LocalKaraoke.getInstance().getDir();
		File file = new File(localDir);
		File[] infoFiles = file.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				return pathname.getAbsolutePath().toLowerCase().endsWith(".inf");
			}
		});
		if(infoFiles != null){
			for(int i = 0 ;i < infoFiles.length; i ++){
				String name = infoFiles[i].getName();
				try {
					// The file id is taken from the 5th character up to the last dot, so "INFO12.inf"
					// gives 12. A short or non-numeric name skips only this file.
					int id = Integer.parseInt(name.substring(4, name.lastIndexOf(".")));
					FileInputStream fis = new FileInputStream(infoFiles[i]);
					// Each record is 22 bytes: a 6-byte number turned into a String, then four
					// 4-byte integers converted by Utils.bytesToInt, in the order audio offset,
					// audio length, lyric offset, lyric length.
					while(fis.available() > 0){
						DataInfo dataInfo = new DataInfo();
						dataInfo.id = id;
						byte[] buffer = new byte[6];
						fis.read(buffer);
						dataInfo.number = new String(buffer);
						
						buffer = new byte[4];
						fis.read(buffer);
						dataInfo.audioOffset = Utils.bytesToInt(buffer);
						fis.read(buffer);
						dataInfo.audioLength = Utils.bytesToInt(buffer);
						
						fis.read(buffer);
						dataInfo.lyricOffset = Utils.bytesToInt(buffer);
						fis.read(buffer);
						dataInfo.lyricLength = Utils.bytesToInt(buffer);
						
						dataInfos.put(dataInfo.number, dataInfo);
					}
					fis.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
	
	public boolean hasSong(String number){
		return dataInfos.containsKey(number);
	}
	
	public boolean copyAndDecode(String cacheDir, String number){
		if(hasSong(number)){
			DataInfo dataInfo = dataInfos.get(number);
			RandomAccessFile mInput = null, mInput1 = null;
			OutputStream mOutput = null, mOutput1 = null;
			try {
				// The id taken from the .inf name picks the file pair, so id 12 reads DATA12.DAT
				// and LYRIC12.DAT.
				File dataFile = new File(LocalKaraoke.getInstance().getDir() + "/DATA" + String.valueOf(dataInfo.id) + ".DAT");
				// "_current.tmp" is appended straight to cacheDir with no separator, so the
				// caller's string sets both the folder and the name prefix.
				String outFileName = cacheDir + "_current.tmp";
				mInput = new RandomAccessFile(dataFile, "r");
				mInput.seek(dataInfo.audioOffset);
				mOutput = new FileOutputStream(outFileName);
				byte[] mBuffer = new byte[8192];
				int count = 0;
				// The last read is trimmed to the exact length. With audioLength 10000, the first
				// read makes count 8192, and the second makes count 16384, so mLength becomes 8192
				// - 6384 = 1808 and exactly 10000 bytes are written.
				while(count < dataInfo.audioLength){
					int mLength = mInput.read(mBuffer);
					count += mLength;
					if(count > dataInfo.audioLength){
						mLength -= count - dataInfo.audioLength;
					}
					// Each byte moves by 128 modulo 256, which flips its top bit, and then its
					// lowest bit is toggled: odd values drop by one and even values rise by one.
					for(int i = 0 ;i < mLength; i ++){
						if(mBuffer[i] >= 128){
							mBuffer[i] -= 128;
						}else{
							mBuffer[i] += 128;
						}
						if((mBuffer[i] & 1) == 1){
							mBuffer[i] --;
						}else{
							mBuffer[i] ++;
						}
					}
					mOutput.write(mBuffer, 0, mLength);
				}
				mOutput.flush();
				mOutput.close();
				mInput.close();
				
				File dataFile1 = new File(LocalKaraoke.getInstance().getDir() + "/LYRIC" + String.valueOf(dataInfo.id) + ".DAT");
				// The lyric pass repeats the audio pass on the lyric range and reuses mBuffer and
				// count.
				outFileName = cacheDir + "_current.txt";
				mInput1 = new RandomAccessFile(dataFile1, "r");
				mInput1.seek(dataInfo.lyricOffset);
				mOutput1 = new FileOutputStream(outFileName);
				count = 0;
				while(count < dataInfo.lyricLength){
					int mLength = mInput1.read(mBuffer);
					count += mLength;
					if(count > dataInfo.lyricLength){
						mLength -= count - dataInfo.lyricLength;
					}
					for(int i = 0 ;i < mLength; i ++){
						if(mBuffer[i] >= 128){
							mBuffer[i] -= 128;
						}else{
							mBuffer[i] += 128;
						}
						if((mBuffer[i] & 1) == 1){
							mBuffer[i] --;
						}else{
							mBuffer[i] ++;
						}
					}
					mOutput1.write(mBuffer, 0, mLength);
				}
				mOutput1.flush();
				mOutput1.close();
				mInput1.close();
				
				return true;
			} catch (Exception e) {
				// Any stream opened before the failure is closed, close errors are ignored, and
				// the method returns false; an unknown number also returns false.
				e.printStackTrace();
				for (Closeable c : new Closeable[] { mInput, mOutput, mInput1, mOutput1 }) {
					try {
						if (c != null) c.close();
					} catch (Exception ex) {
					}
				}
			}
		}
		return false;
	}
}
