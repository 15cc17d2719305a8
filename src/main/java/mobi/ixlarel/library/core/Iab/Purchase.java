package mobi.ixlarel.library.core.Iab;

/**
 * A product the store reports as owned.
 */
public class Purchase {
    private String _sku;

    public Purchase(String sku) {
        _sku = sku;
    }

    public String getSku() {
        return _sku;
    }
}
