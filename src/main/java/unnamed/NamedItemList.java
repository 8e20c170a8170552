package unnamed;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public final class NamedItemList {
    public final String name;
    public final ArrayList items;
    public final String value;

    public NamedItemList(String str, ArrayList arrayList, String str2) {
        this.name = str;
        this.items = arrayList;
        this.value = str2;
    }
}
