package kr.co.seltetro.utils.netmarbles;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalvovan.Kakao;
import com.zalvovan.Result;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's Kakao bridge, loaded by name by N2ZalvovanSKakao: hands the game its profile and sends messages and
 * story posts through Kakao. parameter is the template's arguments as a JSON object; message goes with them.
 */
public class N2CustomKakao1 extends N2ZalvovanSKakao {
    @Override
    public void KakaoRequestMyProfileListeneronReceived(final Result result, final Kakao.KakaoProfile myProfile) {
        N2ZalvovanSCommon.getInstance().runOnRenderingThread(new Runnable() {
            public void run() {
                N2KakaoRequestMyProfile obj = new N2KakaoRequestMyProfile();
                obj.result = result;
                obj.profile = myProfile;
                String jsonString = new Gson().toJson(obj);
                nativeKakaoMyInfo(result.isSuccess(), jsonString, jsonString.length());
            }
        });
    }

    @Override
    public void sendKakaoMessage(String receiverId, String templateID, String parameter, String message) {
        Kakao.sendMessage(getKakaoProfile(receiverId), templateID, tags(parameter, message), mKakaoSendMessageListener);
    }

    @Override
    public void sendKakaoMessageWithBitmap(String receiverId, String templateID, String imagePath, String parameter, String message) {
        Bitmap image = BitmapFactory.decodeFile(imagePath);
        Kakao.sendMessage(getKakaoProfile(receiverId), templateID, image, tags(parameter, message), mKakaoSendMessageListener);
    }

    @Override
    public void postKakaoStory(String message, String imagePath, String parameter) {
        Kakao.postStory(parameter, message, mKakaoPostStoryListener);
    }

    private static Map<String, String> tags(String parameter, String message) {
        Map<String, String> tags = TextUtils.isEmpty(parameter) ? new HashMap<String, String>()
                : new Gson().<Map<String, String>>fromJson(parameter, new TypeToken<Map<String, String>>() {}.getType());
        tags.put("message", message);
        return tags;
    }
}
