/* Example of the bundled com.torvator rank-plat client, which the game does not call: the service an app
 * subclasses, keeping its rankings in a file, and the intent that posts a score (the service reads MODE
 * and SCORE with getLong). Run it with the runner's step "example rankplat APPKEY NAME SCORE" and the
 * stand-in server as HTTP proxy (see README). */
package examples;

import android.content.Context;
import android.content.Intent;

import com.torvator.service.RankPlatBaseService;
import com.torvator.util.RankPlatDataBaseManager;
import com.torvator.util.SaveFileUtil;

public class RankPlatExample extends RankPlatBaseService {

    @Override
    public RankPlatDataBaseManager getRankPlatDataManager() {
        RankPlatDataBaseManager manager = new RankPlatDataBaseManager();
        manager.setSaveDataUtil(new SaveFileUtil(this, "rankplat.json"));
        return manager;
    }

    /** The intent an app passes to startService to post a ranking. */
    public static Intent rankingIntent(Context context, String appKey, String userName, long mode, long score,
                                       String comment) {
        Intent intent = new Intent(context, RankPlatExample.class);
        intent.putExtra(START_COMMAND_BUNDLE.APP_KEY, appKey);
        intent.putExtra(START_COMMAND_BUNDLE.USER_NAME, userName);
        intent.putExtra(START_COMMAND_BUNDLE.MODE, mode);
        intent.putExtra(START_COMMAND_BUNDLE.SCORE, score);
        intent.putExtra(START_COMMAND_BUNDLE.COMMENT, comment);
        return intent;
    }
}
