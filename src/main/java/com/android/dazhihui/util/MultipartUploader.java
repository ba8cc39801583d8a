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

    /**
     * Returns code 2 with "content" on a 200 response with a non-blank body; any other outcome
     * gives code 3.
     */
    public static Bundle postMultipart(String paramString1, String paramString2, HashMap<String, String> paramHashMap1, HashMap<String, String> paramHashMap2, Context paramContext)
  {
    Bundle localBundle = new Bundle();
    try
    {
        HttpClient localDefaultHttpClient = new DefaultHttpClient();
        try
        {
        HttpPost localHttpPost = new HttpPost(paramString1);
        MultipartEntity localMultipartEntity = new MultipartEntity();

      HttpResponse localHttpResponse;
      if (paramHashMap1 != null)
      {
        Iterator localIterator1 = paramHashMap1.entrySet().iterator();
          while (localIterator1.hasNext())
          {
          Map.Entry localEntry = (Map.Entry)localIterator1.next();
            // Map values are file paths and keys are not used; every file goes under the same part
            // name.
            FileBody localFileBody = new FileBody(new File((String) localEntry.getValue()));
            localMultipartEntity.addPart(paramString2, localFileBody);
        }
      }
      if (paramHashMap2 != null)
      {
        Iterator localIterator2 = paramHashMap2.keySet().iterator();
          while (localIterator2.hasNext())
          {
          String str = (String)localIterator2.next();
          // Each key becomes the part name, and its value is sent as UTF-8 text.
          StringBody localStringBody = new StringBody(paramHashMap2.get(str), Charset.forName("utf-8"));
            localMultipartEntity.addPart(str, localStringBody);
        }
      }
      localHttpPost.setEntity(localMultipartEntity);
      localHttpResponse = localDefaultHttpClient.execute(localHttpPost);
      if (200 == localHttpResponse.getStatusLine().getStatusCode())
      {
        if (localMultipartEntity != null)
        {
          String str2 = EntityUtils.toString(localHttpResponse.getEntity());
          if (StringUtil.isBlank((CharSequence) str2))
          {
            localBundle.putInt("code", 3);
          }
          else
          {
            localBundle.putInt("code", 2);
            localBundle.putString("content", str2);
          }
        }
      }
      else {
        localBundle.putInt("code", 3);
      }
        }
        finally
        {
          localDefaultHttpClient.getConnectionManager().shutdown();
        }
    }
    catch (Exception localException)
    {
      Functions.logError("HttpUtils", localException.toString());
      // Any failure, including a bad URL or a missing file, is reported as code 3.
      localBundle.putInt("code", 3);
    }
    return localBundle;
  }
}
