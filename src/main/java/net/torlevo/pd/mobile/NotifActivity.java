/*
 * Shows one pushed message. It reads the serialized TsMessage from the intent extra "msg" and sets
 * the title as type:title-author. It fills the content, and it loads the jump URL into the web
 * view only when that URL is set.
 */
package net.torlevo.pd.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import net.torlevo.pd.mobile.entity.TsMessage;

public class NotifActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notif);
		TsMessage msg = (TsMessage) getIntent().getSerializableExtra("msg");
		((TextView) findViewById(R.id.title)).setText(msg.getMessagetype()+":"+msg.getTitle()+"-"+msg.getAuthor());
		((TextView) findViewById(R.id.content)).setText(msg.getContent());
		if (msg.getJumpUrl() != null) {
			((WebView) findViewById(R.id.web)).loadUrl(msg.getJumpUrl());
		}
	}
}
