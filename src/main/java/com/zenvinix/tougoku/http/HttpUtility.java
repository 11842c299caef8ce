/*
 * Downloads a versioned content set into app-private storage as a chain of GET tasks, each started
 * from the previous task's completion. FUNC_VERSION fetches a version string; if it differs from
 * the stored one, it is saved and FUNC_CONTENTS fetches a line list. FUNC_ALL then fetches each
 * listed file in turn into a directory named after the new version. After the last file,
 * completeDownload records the new version and folder, deletes the old folder and writes a status
 * marker file. The chain state is static, so instances share it.
 */
package com.zenvinix.tougoku.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.zenvinix.tougoku.HttpErrorDispDialogActivity;
import com.zenvinix.tougoku.OpeningActivity;
import com.zenvinix.tougoku.QuestListActivity;
import com.zenvinix.tougoku.R;
import com.zenvinix.tougoku.other.PrefUtility;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP関連ラッパー
 *
 */
public class HttpUtility {
    //----------------------------------------------
    // 定数宣言
    //----------------------------------------------
    //ダウンロードファンクション
    public static final int FUNC_VERSION = 1;
    public static final int FUNC_CONTENTS = 2;
    public static final int FUNC_ALL = 3;

    //----------------------------------------------
    // クラスフィールド定義
    //----------------------------------------------
    private static Activity mActivity; //アクティビティ。
    private static Context mAppContext; //コンテキスト
    private static PrefUtility mPrefUtil;   //共通情報ラッパー

    /**
     * Instance fields, unlike the chain state: every step run on this instance reuses them, and
     * each is created only while null.
     */
    private ProgressDialog progressDialog; //処理中ダイアログ
    Intent intentDialog;    //ダイアログアクティビティー

    //モーダルダイアログ
    ProgressDialog connectModalDialog, mDialog;

    /**
     * Set from the version response; used as the sub-directory for every saved file and, after
     * completion, as the stored version.
     */
    private static String mNewVersion;  //新版
    private static int mContentsCdIndex;    //変数：partsの処理Index
    private static String[] mContentsCodes; //共通リソースのリソースパス配列
    private static int mDownloadContentsCount; //DL対象数
    private static int mDownloadContentsIndex; //DL対象命令Index

    //----------------------------------------------
    // コンストラクタ宣言
    //----------------------------------------------
    public HttpUtility(Activity act, Context appContext) {
        mActivity = act;
        mAppContext = appContext;

        mPrefUtil = new PrefUtility(mAppContext);
    }

    //----------------------------------------------
    // プロテクトメソッド宣言
    //----------------------------------------------

    /**
     * ネットワークエラーダイアログ表示。
     */
    protected void viewHttpErrorDialog() {
        //ネットワークエラーダイアログを表示する
        intentDialog = new Intent(mActivity, HttpErrorDispDialogActivity.class);
        intentDialog.putExtra("MESSAGE", mActivity.getString(R.string.msg_network_error));
        intentDialog.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Started for a result with OpeningActivity's request code, so the reply arrives in
        // mActivity's onActivityResult.
        mActivity.startActivityForResult(intentDialog, OpeningActivity.REQUESTCODE_HTTP_ERROR);
    }

    //----------------------------------------------
    // パブリックメソッド宣言
    //----------------------------------------------
    /**
     * 非同期ダウンロード。
     */
    public void downloadFiles(final int func) {
        // Each call creates a new AsyncGet and stores it in QuestListActivity.mAsyncGet, replacing
        // the previous task; an AsyncTask runs only once, so every step of the chain needs its
        // own.
        QuestListActivity.mAsyncGet = new AsyncGet(new AsyncCallback() {
            @Override
            public void onPreExecute() {
                // 通信中ウインドウ
                switch(func) {
                    case FUNC_VERSION:
                    case FUNC_CONTENTS:
                        // Created and shown only while null; dismissal never clears the field, so
                        // a later step on the same instance reuses the dismissed dialog without
                        // showing it.
                        if (connectModalDialog == null) {
                            connectModalDialog = new ProgressDialog(mActivity);
                            connectModalDialog.setMessage(mActivity.getString(R.string.http_connection_msg));
                            connectModalDialog.setCancelable(false);
                            connectModalDialog.show();
                        }
                        break;
                    case FUNC_ALL:
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(mActivity);
                            progressDialog.setTitle(R.string.download_title);
                            progressDialog.setIndeterminate(false);
                            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                            progressDialog.setMax(mDownloadContentsCount);
                            progressDialog.incrementProgressBy(0);
                            progressDialog.setCancelable(false);
                            progressDialog.show();
                        }
                        break;
                }
            }

            // ダウンロード中
            public void onProgressUpdate(int percent) {

            }

            //ダウンロード完了時の処理
            @Override
            public void onPostExecute(ByteArrayOutputStream result) {
                String tmpResult = null;

                // 通信中ウインドウ
                if(connectModalDialog != null) {
                    connectModalDialog.dismiss();
                }
                try {
                    switch(func) {
                        case FUNC_VERSION: //最新版確認中
                            // 結果を取得
                            if(result != null) {
                                // The response is decoded as SJIS; a null result leaves tmpResult
                                // null and takes the error branch.
                                tmpResult = result.toString("SJIS");
                            }
                            if(tmpResult == null) {
                                //ネットワークエラーダイアログを表示する
                                viewHttpErrorDialog();
                                dismissAllProgressDialog();
                            } else {
                                // Only a version that differs from the stored one starts a
                                // download. The same bytes are saved under the new version
                                // directory, and FUNC_CONTENTS runs only if that save succeeds.
                                if (!mPrefUtil.getVersion().equals(tmpResult)){
                                    //最新版ファイルが存在しない(未ダウンロード・DLエラーの場合)
                                    //最新版フォルダ名保存
                                    mNewVersion = tmpResult;
                                    //最新版情報ファイルのファイル保存
                                    if(saveFile(mNewVersion, mAppContext.getString(R.string.file_version), result)) {
                                        //内容物の一覧をDL
                                        downloadFiles(FUNC_CONTENTS);
                                    }
                                } else {
                                    try {
                                        // When the version matches, a fixed marker is written to
                                        // the monitor file in the files directory, overwriting any
                                        // earlier marker, and the chain ends.
                                        File file = new File (mAppContext.getFilesDir(),"monitor");
                                        file.createNewFile();
                                        FileOutputStream fo = new FileOutputStream(file);
                                        fo.write("DL no need !!!".getBytes());
                                        fo.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    //最新版フォルダと同じ時
                                    mActivity.setProgressBarIndeterminateVisibility(false);
                                }
                            }
                            break;

                        case FUNC_CONTENTS: //最新版ディレクトリーファイル取得
                            // 結果を取得
                            if(result != null) {
                                tmpResult = result.toString("SJIS");
                            }
                            if(tmpResult == null) {
                                //ネットワークエラーダイアログを表示する
                                viewHttpErrorDialog();
                                dismissAllProgressDialog();
                            } else {
                                //最新版ファイル名保存
                                if(saveFile(mNewVersion, mAppContext.getString(R.string.file_contents), result)) {
                                    mContentsCdIndex = 1;

                                    // CRLF is first turned into CR, then the text is split on CR
                                    // with limit -1, which keeps trailing empty entries. For
                                    // example, "v1\r\na.png\r\nb.htm\r\n" gives
                                    // ["v1","a.png","b.htm",""], so the count below is 2. Bare LF
                                    // separators are not split. An empty response becomes [""] and
                                    // completes at once.
                                    mContentsCodes = replaceAllRegex(tmpResult, "\r\n", "\r").split("\r", -1);
                                    mDownloadContentsIndex = 0;
                                    mDownloadContentsCount= 0;
                                    for(int i = 0; i < mContentsCodes.length; i++) {
                                        if(i != 0 && !mContentsCodes[i].equals("")) {
                                            mDownloadContentsCount++;
                                        }
                                    }
                                    //コンテンツ毎にファイルをDL (line 0 is skipped, so a list of one line has none)
                                    if(mContentsCdIndex < mContentsCodes.length) {
                                        downloadFiles(FUNC_ALL);
                                    } else {
                                        completeDownload();
                                    }
                                }
                            }
                            break;

                        case FUNC_ALL:
                            // An empty entry was still requested as url_top alone by the step that
                            // reaches here; its response is discarded and only the indexes and
                            // progress advance.
                            if(mContentsCodes[mContentsCdIndex].equals("")) {
                                mContentsCdIndex++;
                                mDownloadContentsIndex++;
                                progressDialog.setProgress(mDownloadContentsIndex);
                                if(mContentsCdIndex < mContentsCodes.length) {
                                    downloadFiles(FUNC_ALL);
                                } else {
                                    completeDownload();
                                }
                            } else {
                                //ファイル保存
                                if(saveFile(mNewVersion, mContentsCodes[mContentsCdIndex], result)) {
                                    // The indexes advance only after a successful save; a failed
                                    // save has already shown the error dialog, and the chain stops
                                    // with the index unchanged.
                                    mContentsCdIndex++;
                                    mDownloadContentsIndex++;
                                    progressDialog.setProgress(mDownloadContentsIndex);

                                    if(mContentsCdIndex < mContentsCodes.length) {
                                        downloadFiles(FUNC_ALL);
                                    } else {
                                        completeDownload();
                                    }
                                }
                            }
                            break;
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            //キャンセル時の処理
            @Override
            public void onCancelled() {

            }

            /**
             * 正規表現で文字列を置換。
             * 引数が不正な場合は空文字を返す。
             */
            public String replaceAllRegex(String target, String regexStr, String rep) {
                // Null or empty input returns an empty string, which the later split turns into a
                // single empty entry.
                if (target == null || target.length() == 0 || regexStr == null || regexStr.length() == 0 || rep == null) {
                    return "";
                }
                Pattern p = Pattern.compile(regexStr);
                Matcher m = p.matcher(target);
                return m.replaceAll(rep);
            }
        });

        // URLをセットして非同期のスレッドを開始する。
        String urlPath = "";
        switch(func) {
            case FUNC_VERSION:
                urlPath = mAppContext.getString(R.string.url_version);
                QuestListActivity.mAsyncGet.execute(urlPath);
                break;
            case FUNC_CONTENTS:
                urlPath = mAppContext.getString(R.string.url_contents);
                QuestListActivity.mAsyncGet.execute(urlPath);
                break;
            case FUNC_ALL:
                // The entry is appended to url_top as it is, without encoding; for example,
                // url_top + "img/a.png".
                QuestListActivity.mAsyncGet.execute(mAppContext.getString(R.string.url_top) + mContentsCodes[mContentsCdIndex]);
                break;
        }
    }

    /**
     * ファイル保存。
     * 失敗時はエラーダイアログを表示してfalseを返す。
     */
    private boolean saveFile(String subDirectoryName, String fileName, ByteArrayOutputStream data) {	//ファイルに保存する
        File dataDir = mAppContext.getFilesDir();
        // Every file is saved under filesDir/<version>/; the directories in fileName are dropped
        // below, so the tree is flattened.
        String filesPathFix = dataDir.getPath() + "/" + subDirectoryName;
        int index = fileName.indexOf("/");
        String fileNameFix = fileName;
        try {
            // ディレクトリ部分を除いたファイル名を取得
            while(true) {
                // Strips one leading directory per pass until no slash remains, for example
                // "img/top/a.png" to "top/a.png" to "a.png". The pair "user_agreement/version"
                // instead becomes "user_agreement_version", so it keeps a name distinct from a
                // plain "version".
                index = fileNameFix.indexOf("/");
                if(index == -1)
                    break;
                if((fileNameFix.substring(0, index)).equals("user_agreement") && (fileNameFix.substring(index+1)).equals("version")) {
                    fileNameFix = "user_agreement_" + fileNameFix.substring(index+1);
                } else {
                    fileNameFix = fileNameFix.substring(index+1);
                }
            }
            File newDir = new File(filesPathFix);
            // Both checks compare canonical paths, so a version or file name such as ".." that
            // resolves outside its base throws IOException and takes the error path.
            if(!isInsideDirectory(dataDir, newDir)) {
                throw new IOException("invalid directory: " + subDirectoryName);
            }
            File target = new File(filesPathFix, fileNameFix);
            if(!isInsideDirectory(newDir, target)) {
                throw new IOException("invalid file name: " + fileName);
            }
            // mkdir creates one level only, which suffices because filesDir already exists; the
            // false it returns for an existing directory is ignored.
            newDir.mkdir();
            // indexOf > 0 matches the extension anywhere after the first character, so "a.png.txt"
            // is written as bytes while a name that starts with ".png" is not.
            if(fileNameFix.indexOf(".mp4") > 0 || fileNameFix.indexOf(".jpg") > 0 || fileNameFix.indexOf(".png") > 0) {
                FileOutputStream fw = new FileOutputStream(target);
                BufferedOutputStream bout = new BufferedOutputStream(fw);
                bout.write(data.toByteArray());
                bout.flush();
                bout.close();
            } else if(fileNameFix.indexOf(".htm") > 0) {
                // ".htm" also matches ".html"; the bytes are decoded as UTF-8 and re-encoded with
                // the writer's default charset.
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                // BufferedWriterのインスタンスを生成
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                // 指定したファイルへのデータの書き出し
                bw.write(data.toString("UTF-8"));
                // フラッシュ メモリを書き出し
                bw.flush();
                // 閉じる
                bw.close();
            } else {
                // Every other name is decoded as SJIS and written in the writer's default charset.
                FileOutputStream fileOutputStream = new FileOutputStream(target);
                // BufferedWriterのインスタンスを生成
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fileOutputStream));
                // 指定したファイルへのデータの書き出し
                bw.write(data.toString("SJIS"));
                // フラッシュ メモリを書き出し
                bw.flush();
                // 閉じる
                bw.close();
            }
            return true;
        } catch (Exception e) {
            // Any failure, including the path checks and write errors, dismisses the dialogs,
            // shows the network error dialog and returns false; callers then stop the chain.
            e.printStackTrace();
            // プログレス非表示
            dismissAllProgressDialog();
            //ネットワークエラーダイアログを表示
            viewHttpErrorDialog();
            return false;
        }
    }

    /**
     * 指定パスがベースディレクトリ配下にあるか判定。
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        // The separator is appended so that a sibling sharing a prefix fails: with base /x/files,
        // target /x/files2/a gives false, and the base itself also gives false.
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * ファイルを削除する
     */
    private boolean deleteFile(File dirOrFile) {
        if (dirOrFile.isDirectory()) {
            // Contents are deleted first because File.delete fails on a non-empty directory; the
            // walk stops at the first failure and returns false.
            String[] children = dirOrFile.list();
            for (int i=0;i<children.length;i++) {
                boolean success = deleteFile(new File(dirOrFile, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dirOrFile.delete();
    }

    private void completeDownload() {
        // 全ファイルダウンロード完了
        dismissAllProgressDialog();
        // 保存先のパスを取得
        File dataDir = mAppContext.getFilesDir();
        // The old folder path is read before setFolderPath overwrites it with filesDir + "/" +
        // mNewVersion, the same place saveFile wrote to.
        String allDelFolderPath = mPrefUtil.getFolderPath();
        //最新版情報を保存
        mPrefUtil.setVersion(mNewVersion);
        mPrefUtil.setFolderPath(dataDir + "/" + mNewVersion);
        //旧フォルダを削除
        if(allDelFolderPath.length() > 0){
            File newDir = new File(allDelFolderPath);
            deleteFile(newDir);
        }
        try {
            File file = new File (mAppContext.getFilesDir(),"monitor");
            // The monitor file is overwritten with a completion marker; the up-to-date branch
            // writes the same file with different text.
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            fo.write("DL done !!!".getBytes());
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * プログレスダイアログ削除。
     */
    private void dismissAllProgressDialog() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if(connectModalDialog != null) {
            connectModalDialog.dismiss();
        }
        if(mDialog != null) {
            mDialog.dismiss();
        }
    }
}
