package res;

import com.brinonex.Solncetur.R;

public final class Images {
    public static final int loading = R.drawable.loading;
}
