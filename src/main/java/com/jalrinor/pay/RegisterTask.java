/*
 * Runs registration work on a plain Thread and reports back through a Handler. The step field
 * selects the job, and the constructor sets it to 569821. That step syncs the pact config through
 * PosConfig and posts the returned code as message.what. Step 569822 calls register with params[0]
 * and posts the response fields in a Bundle, and any other step does nothing.
 */
package com.jalrinor.pay;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public final class RegisterTask extends Thread
{
    int code;
    Context context;
    Handler handler;
    Map result;
    int step;

    public RegisterTask(Context context1, Handler handler1)
    {
        code = 0;
        result = null;
        step = 0;
        context = null;
        handler = null;
        context = context1;
        handler = handler1;
        step = 569821;
    }

    /**
     * Every response key and value is cast to String for the Bundle, so another type throws
     * ClassCastException, and a null map throws at keySet.
     */
    private void sendResult(int i, Map map)
    {
        Bundle bundle = new Bundle();
        for(Object key : map.keySet())
            bundle.putString((String)key, (String)map.get(key));

        Message message = new Message();
        message.what = i;
        message.arg1 = 0;
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public final void run()
    {
        // 569821: load the configuration and post its code; 569822: send the request in params[0]
        switch(step)
        {
        default:
            return;

        case 569821: 
            code = PosConfig.getInstance().syncPactConfig();
            Message message = new Message();
            message.what = code;
            message.arg1 = 0;
            // Sending from this worker thread delivers the message on the thread of the handler's
            // Looper.
            handler.sendMessage(message);
            return;

        case 569822: 
            break;
        }
        // params must hold at least one map before start for this step, and message.what is the
        // code field, which only the config step assigns.
        result = PosConfig.getInstance().getServiceApi().register(params[0]);
        sendResult(code, result);
    }

    /**
     * Request maps for step 569822; only element 0 is read.
     */
    Map params[];
}
