/*
 * Base for filters that check local files against an encrypted table of expected MD5 digests. The
 * table text is read from a file, Base64-decoded, AES-decrypted with a caller key and parsed as a
 * flat JSON object of name to digest. A file passes only when its computed digest equals the table
 * entry under a given name. Each helper's output fits the next one's input: text, then map, then
 * check.
 */
package com.android.jalvirex.framework.hybrid;

import android.text.TextUtils;
import android.util.Base64;

import com.android.thinkive.framework.hybrid.IFilter;
import com.android.thinkive.framework.util.AESUtil;
import com.android.thinkive.framework.util.EncryptUtil;
import com.android.thinkive.framework.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public abstract class Md5Filter implements IFilter{

    /**
     * Lines are joined with no separator, so line breaks in the Base64 text are dropped. Returns
     * null for a missing file, the trimmed text on success, and the untrimmed text read so far if
     * reading throws.
     */
    protected String md5FileToString(File md5File) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bfr = null;
        try {
            if(true == md5File.exists()) {
                FileInputStream fis = new FileInputStream(md5File);
                bfr = new BufferedReader(new InputStreamReader(fis));

                String line = null;
                while((line = bfr.readLine()) != null) {
                    sb.append(line);
                }
                return sb.toString().trim();
            }
            else {
                Log.w("md5FileToString() file is not exits !!!");
                return null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(bfr != null){
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * Never returns null: empty input or any decode, decrypt or JSON failure yields an empty map.
     * The key and the decrypted bytes use the platform default charset, and optString turns
     * non-string values into their string form.
     */
    protected Map<String,String> parseEncryptJsonToMd5Map(String encryptMd5FileJson,String key) {
        Map<String,String> md5Map = new HashMap<String,String>();
        if(!TextUtils.isEmpty(encryptMd5FileJson)) {
            try {
                byte[] encryptBytes = Base64.decode(encryptMd5FileJson,Base64.DEFAULT);
                byte[] decryptedBytes = AESUtil.decrypt(encryptBytes,key.getBytes());
                String decryptFileJson = new String(decryptedBytes);
                JSONObject jsonObject = new JSONObject(decryptFileJson);
                Iterator<String> it =   jsonObject.keys();
                while (it.hasNext()){
                    String fKey =   it.next();
                    md5Map.put(fKey, jsonObject.optString(fKey));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return md5Map;
    }

    /**
     * True only when the file exists, the map is non-empty, and both the computed digest and the
     * map entry are non-empty and equal. The comparison is case-sensitive, so table values must
     * match the exact text EncryptUtil.encryptToMD5 produces.
     */
    protected boolean checkFileWithMd5Map(String filePath, String key ,Map<String,String> md5Map) {
        boolean authenticated = false;
        File file = new File(filePath);
        if(false == file.exists()){
            Log.w("checkFileWithMd5 file is not exists !!!");
            return false;
        }

        if(md5Map == null || md5Map.size() == 0){
            Log.w("md5Map  is empty !!!");
            return false;
        }

        String fileMd5 = EncryptUtil.encryptToMD5(file);
        // key names the table entry and need not equal filePath; a missing entry gives null, so
        // the check fails.
        String valueInMd5Map = md5Map.get(key);

        Log.d(String.format("filePath = %s fileMd5Value = %s localMd5Value = %s", new Object[]{filePath, fileMd5,valueInMd5Map}));

        if(!TextUtils.isEmpty(fileMd5) && !TextUtils.isEmpty(valueInMd5Map) && fileMd5.equals(valueInMd5Map)) {
            authenticated = true;
        }else {
            Log.w(filePath+" >>> 该文件不合法！！！");
        }
        return authenticated;
    }
}
