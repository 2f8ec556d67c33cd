package res;

import com.brinonex.Solncetur.R;

public final class Texts {
    public static final int noConnection = R.string.noConnection;
}
