package app.ixtario;

import java.security.MessageDigest;
import java.util.HexFormat;

final class FileStore {
    private FileStore() {}
    // 64 lowercase hex characters, the only form prepare accepts.
    static String digest(byte[] data) throws Exception { return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(data)); }
}
