/*
 * Searches radio channels by name through a SOAP 1.2 web service in the background, then turns the
 * reply into RadioChannel objects on the UI thread. doInBackground sends the country code, name
 * and token to the SearchByAnyNameWithMMS operation over HTTPS and returns the reply text or null.
 * onPostExecute parses that text as a JSON array and hands the resulting list to the handler as
 * message 200.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpsServiceConnectionSE;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;

import tw.com.privaza.twradio.controller.RadioChannel;

public final class SearchChannelTask extends AsyncTask<String, Integer, String> {
    public final Handler handler;
    public final String host;

    public SearchChannelTask(Handler handler, String host) {
        this.handler = handler;
        this.host = host;
    }

    @Override
    public String doInBackground(String... params) {
        // At least three params are needed, in the order country code, name, token. Fewer throw
        // here, before the try that guards the rest.
        String countryCode = params[0];
        String channelName = params[1];
        String token = params[2];
        String soapResponse = null;
        try {
            String namespace = "http://radio.example/";
            String methodName = "SearchByAnyNameWithMMS";

            SoapObject request = new SoapObject(namespace, methodName);
            request.addProperty("countryCode", countryCode);
            request.addProperty("anyChannelName", channelName);
            request.addProperty("azureToken", token);

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("TLS");
                // Null key and trust managers make the context use the platform defaults.
                sslContext.init(null, null, new SecureRandom());
            } catch (Exception e1) {
                e1.printStackTrace();
                sslContext = null;
            }

            // The SOAP action is the namespace followed by the method name.
            String urlStr = namespace + methodName;
            HttpsTransportSE transport = new HttpsTransportSE(host, 443, "/MobileRadioService/RadioSearchService.asmx", 15000);
            transport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"utf-8\"?>");

            ServiceConnection serviceConnection = transport.getServiceConnection();
            HttpsServiceConnectionSE httpsConnection = (HttpsServiceConnectionSE) serviceConnection;
            // Without an SSL context no request is sent at all, and the method returns null.
            if (sslContext != null) {
                SSLSocketFactory socketFactory = sslContext.getSocketFactory();
                httpsConnection.setSSLSocketFactory(socketFactory);
                transport.call(urlStr, envelope);
                SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
                if (response == null) {
                    // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an empty
                    // reply never reaches the handler.
                    cancel(true);
                } else {
                    soapResponse = response.toString();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null whenever the call was skipped, threw or got no reply.
        return soapResponse;
    }

    @Override
    public void onPostExecute(String s) {
        ArrayList<RadioChannel> channelInfoList = new ArrayList<RadioChannel>();
        try {
            // A null or non-array reply throws here. The catch prints it and no message is sent,
            // so the handler hears nothing.
            JSONArray jsonArray = new JSONArray(s);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RadioChannel ch = new RadioChannel();
                // getString throws if any key is missing in any item, which drops the whole list
                // rather than just that item.
                ch.setCountryCode(jsonObject.getString("CountryCode"));
                ch.setCategoryName(jsonObject.getString("CategoryName"));
                ch.setChannelID(jsonObject.getString("ChannelID"));
                ch.setChannelName(jsonObject.getString("ChannelName"));
                // Parsing ChannelMMS from result
                ch.setChannelMMS(jsonObject.getString("ChannelMMS"));
                ch.setChannelType(jsonObject.getString("ChannelTypeV2"));
                ch.setHasProgram(jsonObject.getString("hasProgram"));
                channelInfoList.add(ch);
            }

            Message message = new Message();
            // An empty JSON array still sends message 200, with an empty list in obj.
            message.what = 200;
            message.obj = channelInfoList;
            this.handler.sendMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
