/*
 * Bridges a Flutter method channel to a native share dialog. When the Dart side invokes
 * "HnrShareLink" with a title and a url, the channel handler set up in onCreate passes both values
 * to shareLink. That method builds a OnekeyShare dialog and shows it, with a WeChat-specific
 * override applied per platform.
 */
package cn.lornelor.news

import android.os.Bundle
import cn.sharesdk.framework.Platform
import cn.sharesdk.onekeyshare.OnekeyShare
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback
import cn.sharesdk.wechat.friends.Wechat
import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {
    private val SHARE_CHANNEL = "channel:hnrshare"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        GeneratedPluginRegistrant.registerWith(this)
        // The channel name must match the one used on the Dart side. Only calls named
        // "HnrShareLink" are handled.
        val share_channel = MethodChannel(flutterView, SHARE_CHANNEL)
        share_channel.setMethodCallHandler(MethodChannel.MethodCallHandler { call, result ->
            if ("HnrShareLink" == call.method) {
               // The !! operator throws if the Dart call omits "title" or "url".
               val title= call.argument<String>("title")!!
               val url= call.argument<String>("url")!!
                this.shareLink(title,url)
            }
        })
    }
    private fun shareLink(title:String,url:String){
        val oks = OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 标题
        oks.setTitle(title)
        // 标题跳转链接
        oks.setTitleUrl(url)
        // 分享文本
        oks.setText("$title $url")
        // 分享网络图片
        oks.setImageUrl("http://static.example/images/share.png")
        // 分享链接
        oks.setUrl(url);
        // 评论
        oks.setComment("我是测试评论文本");
        //特别针对微信做处理
        oks.setShareContentCustomizeCallback(ShareContentCustomizeCallback { platform, paramsToShare ->
            if (Wechat.NAME == platform.name) {
                // WeChat receives a webpage card that uses the title as its text, instead of the
                // combined "$title $url" text used by the other platforms.
                paramsToShare.shareType = Platform.SHARE_WEBPAGE;
                paramsToShare.setTitle(title);
                paramsToShare.setText(title);
                paramsToShare.setUrl(url);
                // 分享网络图片
                paramsToShare.setImageUrl("http://static.example/images/share.png")
            }
        })
        // 启动分享GUI
        oks.show(this);
    }
}
