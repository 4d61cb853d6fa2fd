/*
 * A bookmark form activity. It reads weburl, title and table_name from the intent, chooses a
 * heading by table, fills in the two fields, and wires Cancel and OK to listeners that close it or
 * save.
 */
package com.zalletia.ecloudbrowser;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalletia.bookmark.BookmarkConfig;
import com.zalletia.bookmark.BookmarkManager;
import com.zalletia.escreen.util.Logger;
import com.zalletia.belnenex.R;

public class addBookMarkDialog extends Activity
{

	private Button cancelButton;
	private Button okButton;
	EditText addressEdit;
	EditText titleEdit;
	BookmarkManager bookmarkStore;
	String tableName = BookmarkConfig.bookmarkTable;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.browser_add_bookmark);
		this.bookmarkStore = BookmarkManager.getInstance(this);

		TextView fakeTitle = (TextView) findViewById(R.id.fake_title);

		String webUrl = getIntent().getStringExtra("weburl");

		String title = getIntent().getStringExtra("title");
		
		// The intent value replaces the default bookmarkTable; when the extra is absent, tableName
		// becomes null.
		this.tableName = getIntent().getStringExtra("table_name");
		
		
		Logger.error("table name is "+this.tableName);
		
		// A null table or any other table, such as the URL-add table, gets the add-web-URL heading
		// instead.
		if(this.tableName != null && this.tableName.equalsIgnoreCase(BookmarkConfig.bookmarkTable))
		{
			fakeTitle.setText(this.getString(R.string.add_bookmark));
		}
		else
			fakeTitle.setText(this.getString(R.string.add_web_url));

		if (webUrl == null || webUrl.length() < 7)
			webUrl = "http://";

		this.addressEdit = (EditText) findViewById(R.id.address);
		this.titleEdit = (EditText) findViewById(R.id.title);
		cancelButton = (Button) findViewById(R.id.cancel);
		okButton = (Button) findViewById(R.id.OK);

		this.addressEdit.setText(webUrl);
		this.titleEdit.setText(title);
		cancelButton.setOnClickListener(new CancelClickListener(this));
		okButton.setOnClickListener(new SaveBookmarkClickListener(this));
	}

}
