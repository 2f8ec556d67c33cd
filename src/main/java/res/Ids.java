package res;

import com.brinonex.Solncetur.R;

public final class Ids {
    public static final int retryButton = R.id.retryButton;
}
