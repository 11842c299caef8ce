/*
 * Collects an applicant's name, postcode, address and contact for one commodity and sends an
 * encrypted application by email. onCreate takes the commodity details from the launching intent
 * and prefills the four fields from preferences. onResume loads the mail address, AES key and the
 * two attachment file names from the mail detail CSV into static fields. When the enter button is
 * pressed, onClick saves the fields and joins them with the commodity code, a UUID and an applied
 * flag into one comma-separated record. encode writes the IV file and returns the ciphertext,
 * which is written to a timestamped folder, and both files go to a mail app chooser.
 */
package com.zenvinix.tougoku;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenvinix.tougoku.other.CsvUtility;
import com.zenvinix.tougoku.other.PrefUtility;
import com.zenvinix.tougoku.other.VariousUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SendMailActivity extends LocationBaseActivity 
							  implements View.OnClickListener
{
	/**
	 * Static, so all instances share one set of commodity values; each onCreate overwrites them
	 * from the intent extras and onClick reads them.
	 */
	private static String mCommodityLvl = null;				// 商品級
	private static String mCommodityId = null;				// 商品番号（ユニークキー）
	private static String mCommodityCode = null;			// 商品番号（商品券なの何とか：半角英数記号）
	private static String mCommodityName = null;			// 商品名
	
	/**
	 * Filled in onResume, which the lifecycle runs before a click can reach onClick, so these are
	 * set by the time the record is encrypted and mailed.
	 */
	private static String mAddress = null;
	private static byte[] mKey = null;
	private static String mEncName = null;
	private static String mIvName = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE); 
		setContentView(R.layout.send_mail_view);
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.quest_view_titlebar);   

        // A non-null mAsyncGet means QuestListActivity's text download is still running, so the
        // title bar spinner stays on here.
        if(QuestListActivity.mAsyncGet == null)
        {
            // テキスト通信の通知を消さないと、切り替え時に進捗バーが見えたままになる
            setProgressBarIndeterminateVisibility(false);
        }
        else
        {
            setProgressBarIndeterminateVisibility(true);
        }

        // Intent から、商品情報を復旧
        Intent intent = getIntent();
        mCommodityLvl = intent.getStringExtra("COMMODITY_LEVEL");
        mCommodityId = intent.getStringExtra("COMMODITY_ID");
        mCommodityCode = intent.getStringExtra("COMMODITY_CODE");
        mCommodityName = intent.getStringExtra("COMMODITY_NAME");

        // Buttonリスナ設定
        final Button btn = (Button)SendMailActivity.this.findViewById(R.id.btn_enter);
        btn.setOnClickListener(SendMailActivity.this);

        // コンテキスト復旧
        final TextView tv1 = (TextView)findViewById(R.id.edit_name);
        final TextView tv2 = (TextView)findViewById(R.id.edit_postcode);
        final TextView tv3 = (TextView)findViewById(R.id.edit_address);
        final TextView tv4 = (TextView)findViewById(R.id.edit_contact);
        final PrefUtility pu = new PrefUtility(getApplicationContext());
        // Index 0 to 3 hold name, postcode, address and contact, the same order in which
        // setUserInfo receives them in onClick.
        final String[] userInfo = pu.getUerInfo();
        tv1.setText(userInfo[0]);
        tv2.setText(userInfo[1]);
        tv3.setText(userInfo[2]);
        tv4.setText(userInfo[3]);

        // テキストセット
        final TextView tv = (TextView)findViewById(R.id.title_text);
        tv.setText(getString(R.string.title_mail));

        // 各ボタン表示切り替え
        final ImageButton bookButton = (ImageButton)findViewById(R.id.common_button);
        final ImageButton locaButton = (ImageButton)findViewById(R.id.common_dlocation_button);
        bookButton.setVisibility(View.INVISIBLE);
        locaButton.setVisibility(View.INVISIBLE);
        
        // 戻るボタン設定
        final ImageButton backButton = (ImageButton)findViewById(R.id.common_back_button);
        backButton.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
            	finish();
            }
        });
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// マスタから、暗号鍵と暗号化するファイル名をロードして、保存しておく
        final CsvUtility cu = new CsvUtility(getApplicationContext());							// インスタンス作成
        final ArrayList<String[]> md = cu.getMailDetail();		
        // Reads row index 1 only, columns 0 to 3: recipient address, key text, ciphertext file
        // name and IV file name.
        SendMailActivity.mAddress = md.get(1)[0];
        // The key is the text's bytes; AES accepts only 16, 24 or 32 bytes, and any other length
        // makes cipher.init in encode throw.
        SendMailActivity.mKey = md.get(1)[1].getBytes();
        SendMailActivity.mEncName = md.get(1)[2];
        SendMailActivity.mIvName = md.get(1)[3];
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
    	
        // 画像リソースの解放(OutOfMemory対策)
        final VariousUtility vu = new VariousUtility();
        vu.unbindDrawables(findViewById(R.id.SendMailRoot));
        System.gc();
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) 
	{
	    switch(item.getItemId()) 
	    {
	        case android.R.id.home:
	        		finish();
	    			break;
	        default:
	            	return super.onOptionsItemSelected(item);
	    }
	    return true;
	}

	@Override
	public void onClick(View v)
	{
		if(v.getId() == R.id.btn_enter)
		{
			// 外部ストレージが使用可能か確認
	        if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) 
	        {
	        	final Intent intent = new Intent(this, DispDialogActivity.class);
	    		intent.putExtra("MESSAGE", getString(R.string.ext_file_dir_disabled));
	    		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    		startActivity(intent);
	        }
	        else
	        {
		        // コンテキストとして設定されている情報を、設定に保存
	        	final TextView tv1 = (TextView)findViewById(R.id.edit_name);
	        	final TextView tv2 = (TextView)findViewById(R.id.edit_postcode);
	        	final TextView tv3 = (TextView)findViewById(R.id.edit_address);
	        	final TextView tv4 = (TextView)findViewById(R.id.edit_contact);
	            final PrefUtility pu = new PrefUtility(getApplicationContext());
	            // Saved before the record is built; the record and mail body then use the values
	            // read back by getUerInfo.
	            pu.setUserInfo(tv1.getText().toString(), 
	            			   tv2.getText().toString(), 
	            			   tv3.getText().toString(),
	            			   tv4.getText().toString());
	
	            // UUIDを取り出し
	            final String uuid = pu.getUuid();
	
	            // 考証情報と応募者情報を、フラット化
	            final String[] userInfo = pu.getUerInfo();
	            // Seven fields: code, UUID, name, postcode, address, contact, applied flag. The
	            // flag is read before setCommodityApplied below, so a first application sends 0
	            // and later ones 1, e.g. C1,U,N,P,A、B,T,0 where an address A,B had its comma
	            // replaced.
	            String flatStr = mCommodityCode + "," + uuid + "," + 
	            				 adjustCsv(userInfo[0]) + "," +
	            				 adjustCsv(userInfo[1]) + "," +
	            				 adjustCsv(userInfo[2]) + "," +
	            				 adjustCsv(userInfo[3]) + "," +
	            				 (pu.isCommodityApplied(mCommodityId) == true ? "1" : "0");
	            SecretKeySpec key = new SecretKeySpec(mKey, "AES");
	
	            try
	            {
	                // フォルダを作成
	            	final Date date = new Date();
	            	// The folder name has second resolution, so two sends within the same second
	            	// share a folder and overwrite its files.
	            	final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPANESE);
	            	final String subDirName = sdf.format(date);
	            	final String fullDirName = getExternalFilesDir(null).toString() + "/" + subDirName;
	                final File dir = new File(fullDirName);
	                if(!dir.exists())
	                {
	                    dir.mkdirs();
	                }
	
	                // 暗号化したファイルをフォルダに書き出し
	            	byte[] enc = encode(flatStr.getBytes("UTF-8"), key, fullDirName);
	                BufferedOutputStream outputENC = 
	                		new BufferedOutputStream(new FileOutputStream(fullDirName + "/" + mEncName));
	    			outputENC.write(enc);
	                outputENC.close();
	    			
	                // 一回応募した商品情報を更新
	                pu.setCommodityApplied(mCommodityId, true);
	
	                // Intent を作成
	                final Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
	                intent.setType("*/*");
	                intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] {mAddress});		// 宛先
	                intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Tougoku Lv"+ mCommodityLvl + "応募");		// サブジェクト
	                // The body uses the stored values unchanged, so commas and line breaks stay as
	                // typed; only the encrypted record passes through adjustCsv.
	                intent.putExtra(android.content.Intent.EXTRA_TEXT,
	                                getString(R.string.mail_name)      + "：" + userInfo[0] + "\n" +		// 本文→応募者氏名
	                                getString(R.string.mail_postcode)  + "：" + userInfo[1] + "\n" +		//       応募者郵便番号
	                                getString(R.string.mail_address)   + "：" + userInfo[2] + "\n" +		//       応募者住所
	                                getString(R.string.mail_contact)   + "：" + userInfo[3] + "\n" +		//       応募者連絡先
	                                getString(R.string.mail_commodity) + "：" + mCommodityName);			//       応募商品
	
	                // 生成したファイルをAttach
	                final String[] filePaths = {fullDirName + "/" + mEncName, fullDirName + "/" + mIvName};
	                final ArrayList<Uri> uris = new ArrayList<Uri>();
	                for(String file : filePaths) 
	                {
	                    Uri u = Uri.fromFile(new File(file));
	                    uris.add(u);
	                }
	                intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	
	                // メーラーの選択ダイアログを起動
	        		startActivity(Intent.createChooser(intent, getString(R.string.mail_select)));
	 
	            }
	            catch (FileNotFoundException e)
	            {
	                e.printStackTrace();
	            }
	            catch (IOException e)
	            {
	                e.printStackTrace();
	            }
	        }
		}
	}

	// 文字列の暗号化
	private byte[] encode(byte[] inputBytes, SecretKeySpec keySpec, String fullDirName)
	{
		try
		{
			// No IV is passed to init, so the provider generates a random one, read back with
			// getIV. PKCS5 padding rounds the output up to the next 16-byte block, e.g. 40 input
			// bytes become 48.
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, keySpec);
	
			// IVを取得し、ファイルとして書き出しておく
            BufferedOutputStream outputIV = 
            		new BufferedOutputStream(new FileOutputStream(fullDirName + "/" + mIvName));
            // The IV is 16 bytes, the AES block size, and its file is written before doFinal runs.
            outputIV.write(cipher.getIV());
            outputIV.close();
            
			return cipher.doFinal(inputBytes);
		}
		catch (Exception ex)
		{
			// Every failure, including a bad key length or a failed IV file write, is rethrown
			// unchecked, so it passes the IOException catches in onClick.
			throw new RuntimeException(ex);
		}
   }

	// CSVに支障を来たす文字を変更する
	private String adjustCsv(String str)
	{
		String adjusted_str = str;
		
		// カンマを読点に置換し、改行文字を消す
		adjusted_str = adjusted_str.replaceAll(",", "、");
		// Removes CRLF pairs and lone LF, CR, U+2028, U+2029 and U+0085, so the record stays on
		// one line.
		adjusted_str = adjusted_str.replaceAll("\r\n|[\n\r\u2028\u2029\u0085]", "");
		
		return adjusted_str;
	}
}
