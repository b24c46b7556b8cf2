/*
 * Base for one HTTP POST to a fixed endpoint. A subclass supplies the request body in getParams
 * and parses the reply in analysisOutput. doConnectInBackground runs the request and the parsing
 * on a new thread, then posts a status code to the given Handler. sendPost returns an empty string
 * on errors, and doConnectInBackground reports that as FAIL.
 */
package net.zenvinex.msillustrated.server;

import android.os.Handler;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public abstract class HttpServerI {
	/**
	 * These are the `what` codes of the status message sent to the handler. They are
	 * package-private, so only code in this package can compare against them.
	 */
	static final int SUCCESS=100;
	static final int FAIL=-1;
	/**
	 * Subclasses can override this to send to a different endpoint.
	 */
	protected String getUrl(){
		return "http://wiki-server.example/api.php";
	}

	public void doConnectInBackground(final Handler handler){
		new Thread(){
	        @Override
	        public void run(){
	            // getParams and analysisOutput run on the worker thread, so analysisOutput has to
	            // reach the UI through the handler rather than touching views.
	            String result = sendPost(getUrl(), getParams());
	            if(result == null||result.equals("")){
	            	handler.sendEmptyMessage(FAIL);
	            }else{
	            	analysisOutput(result, handler);
		            // SUCCESS is queued after analysisOutput returns, so messages that
		            // analysisOutput sends to the same handler arrive before it. SUCCESS is sent
		            // whatever the parsing found.
		            handler.sendEmptyMessage(SUCCESS);
	            }
	        }
	    }.start();
	}

	public static String sendPost(String url, String param) {
		Log.d("HTTP POST", "send Post:"+url+"?"+param);  
        PrintWriter out = null;  
        BufferedReader in = null;  
        // Because the result starts empty, an exception before reading returns "", and a failure
        // partway through returns the lines read so far.
        String result = "";  
        try {  
            URL realUrl = new URL(url);  
            // 打开和URL之间的连接  
            URLConnection conn = realUrl.openConnection();  
            // 设置通用的请求属性  
            conn.setRequestProperty("accept", "*/*");  
            conn.setRequestProperty("connection", "Keep-Alive");  
            conn.setRequestProperty("user-agent",  
                    "Mozilla/4.0(compatible; MSIE 6.0; Windows NT 5.1; SV1)");  
            // 发送POST请求必须设置如下两行  
            conn.setDoOutput(true);  
            conn.setDoInput(true);  
            // 获取URLConnection对象对应的输出流  
            out = new PrintWriter(conn.getOutputStream());  
            // 发送请求参数  
            out.print(param);    
            // flush输出流的缓冲  
            out.flush();  
            // 定义BufferedReader输入流来读取URL的响应  
            in = new BufferedReader(  
                    new InputStreamReader(conn.getInputStream()));  
         
            String line;  
            while ((line = in.readLine()) != null) {  
                // readLine strips line breaks, so a multi-line reply is joined into one line with
                // no separators.
                result += line;  
            }  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
       //使用finally块来关闭输出流、输入流  
        finally{  
            try{  
                if(out!=null){  
                    out.close();  
                }  
                if(in!=null){  
                    in.close();  
                }  
            }  
            catch(IOException ex){  
                ex.printStackTrace();  
            }  
        }  
        return result;
	}
	
	protected abstract String getParams();
	protected abstract void analysisOutput(String result, Handler handler);
}
