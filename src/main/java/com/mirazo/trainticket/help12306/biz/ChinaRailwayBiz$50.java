package com.mirazo.trainticket.help12306.biz;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

//检查是否绑定手机
class ChinaRailwayBiz$50 implements Response.Listener<String> {
   final  ChinaRailwayBiz this$0;
   final  IResult val$iResult;
    
    ChinaRailwayBiz$50(ChinaRailwayBiz biz, IResult result) {
        this.this$0 = biz;
        this.val$iResult = result;
    }

    public void onResponse(String response) {
        String phoneNum="";
        String phoneFlag=null;
        String isMobileCheck=null;
        String checkStatus="";
        Document doc = Jsoup.a(response);
        phoneNum = doc.q("old_mobile_no").H().trim();
        // an isMobileCheck entry ends the current script, a mobile entry ends the whole search
        scripts:
        for(Element element:doc.p("script")){
            // Only CDATA script blocks are scanned; each one is split into "name=value" statements
            // on ';'.
            if(element.toString().contains("CDATA")){
                String[]str = element.toString().split(";");
                for(String str2:str){
                    String [] s  = str2.split("=");
                    if(s[0].contains("isMobileCheck")){
                        isMobileCheck = s[1].trim().replace("'","");
                        break;
                    }
                    // A statement such as "x = mobile = 'null'" splits into three parts, so the
                    // flag is the third part with quotes removed.
                    if(s[1].contains("mobile")){
                        phoneFlag = s[2].trim().replace("'","");
                        break scripts;
                    }
                }
            }

        }
        Map<String,Object> map = new HashMap<>();
        // When mobile checking is on, a phone flag equal to "null" gives checkStatus "true"; any
        // other value, even a missing one, gives "false".
        if("Y".equals(isMobileCheck)){
            if(!"null".equals(phoneFlag)){
                checkStatus = "false";
            }else {
                checkStatus = "true";
            }
            map.put("isMobileCheck","Y");
        }else{
            // Without "Y", checkStatus is stored as null and the map reports "N".
            checkStatus =null;
            map.put("isMobileCheck","N");
        }
        map.put("phoneNum",phoneNum);
        map.put("checkStatus",checkStatus);
        val$iResult.onSucceed(map);
    }
}
