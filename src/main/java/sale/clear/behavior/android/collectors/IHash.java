package sale.clear.behavior.android.collectors;

public interface IHash {

    String getHash();
}
