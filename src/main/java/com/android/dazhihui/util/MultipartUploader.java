/*
 * Sends one multipart POST with Apache HttpClient, attaching each file path from a map as a file
 * part and each text entry as a UTF-8 string part, and reports the outcome in a Bundle. The "code"
 * key is 2, with the body under "content", when the server answers 200 with non-blank text. It is
 * 3 for a blank body, another status or any exception. The client's connection manager is shut
 * down at the end of every call.
 */
package com.android.dazhihui.util;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MultipartUploader {

    public static Bundle postMultipart(String url, String filePartName, HashMap<String, String> files, HashMap<String, String> textParts, Context context)
  {
    Bundle result = new Bundle();
    try
    {
        HttpClient httpClient = new DefaultHttpClient();
        try
        {
        HttpPost httpPost = new HttpPost(url);
        MultipartEntity entity = new MultipartEntity();

      HttpResponse response;
      if (files != null)
      {
        // Only the map's values, the file paths, are used, and every file goes under the same part
        // name filePartName.
        Iterator fileIterator = files.entrySet().iterator();
          while (fileIterator.hasNext())
          {
          Map.Entry file = (Map.Entry)fileIterator.next();
            FileBody fileBody = new FileBody(new File((String) file.getValue()));
            entity.addPart(filePartName, fileBody);
        }
      }
      if (textParts != null)
      {
        Iterator nameIterator = textParts.keySet().iterator();
          while (nameIterator.hasNext())
          {
          // Each text part takes its map key as its part name.
          String name = (String)nameIterator.next();
          StringBody stringBody = new StringBody(textParts.get(name), Charset.forName("utf-8"));
            entity.addPart(name, stringBody);
        }
      }
      httpPost.setEntity(entity);
      response = httpClient.execute(httpPost);
      if (200 == response.getStatusLine().getStatusCode())
      {
        if (entity != null)
        {
          String content = EntityUtils.toString(response.getEntity());
          if (StringUtil.isBlank(content))
          {
            result.putInt("code", 3);
          }
          else
          {
            result.putInt("code", 2);
            result.putString("content", content);
          }
        }
      }
      else {
        result.putInt("code", 3);
      }
        }
        finally
        {
          // The shutdown runs in finally, so connections are released even when execute or reading
          // the body throws; the outer catch then turns that exception into code 3.
          httpClient.getConnectionManager().shutdown();
        }
    }
    catch (Exception e)
    {
      Functions.logError("HttpUtils", e.toString());
      result.putInt("code", 3);
    }
    return result;
  }
}
