/*
 * Shows a subscription prompt in which nine icons are tinted black. Its buttons open the FlexiPlan
 * screen, close the prompt, or open live chat. The back key is ignored, so the subscribe and later
 * buttons are the controls that close it.
 */
package com.sylanex.ifactory.subscription;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.sylanex.ifactory.R;
import com.sylanex.ifactory.util.BaseActivity;
import com.zoho.livechat.android.ZohoLiveChat;

public class SubscriptionAlertActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subsription_dialog_alert);


        ImageView i1=findViewById(R.id.i1);
        ImageView i2=findViewById(R.id.i2);
        ImageView i3=findViewById(R.id.i3);
        ImageView i4=findViewById(R.id.i4);
        ImageView i5=findViewById(R.id.i5);
        ImageView i6=findViewById(R.id.i6);
        ImageView i7=findViewById(R.id.i7);
        ImageView i8=findViewById(R.id.i8);
        ImageView i9=findViewById(R.id.i9);

        // SRC_ATOP paints the color over each icon's non-transparent pixels, so every icon shows
        // as a solid black shape whatever its own colors.
        i1.setColorFilter(i1.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i2.setColorFilter(i2.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i3.setColorFilter(i3.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i4.setColorFilter(i4.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i5.setColorFilter(i5.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i6.setColorFilter(i6.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i7.setColorFilter(i7.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i8.setColorFilter(i8.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        i9.setColorFilter(i9.getContext().getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);

        Button btnSubscribe=findViewById(R.id.btnSubscribe);
        Button btnLater=findViewById(R.id.btn_later);
        Button btnChat = findViewById(R.id.btn_chat);
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the live chat window without closing this prompt.
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish is called before FlexiPlan starts, so this prompt is not left on the back
                // stack behind the plan screen; the new activity still starts because finish takes
                // effect after this handler returns.
                finish();
                Intent intent=new Intent(SubscriptionAlertActivity.this,FlexiPlan.class);
                startActivity(intent);
            }
        });

        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }
}
