/*
 * Describes a route by a name, a classification code and a source code. toString spells out both
 * codes only for routes built with the first constructor.
 */
package unnamed;

public final class Route {
    public final int classification;
    public final int source;
    public final String name;
    public final int kind;

    /**
     * Sets kind 0, the only kind that toString formats. The argument order is name,
     * classification, source.
     */
    public Route(String name, int classification, int source) {
        this.kind = 0;
        this.name = name;
        this.classification = classification;
        this.source = source;
    }

    /**
     * Sets kind 1, whose toString falls back to Object's identity form.
     */
    public Route(int classification, int source, String name) {
        this.kind = 1;
        this.classification = classification;
        this.source = source;
        this.name = name;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0: {
                String classificationName;
                // Classification must be 1 to 5 and source 1 to 3. Any other value reaches throw
                // null, which raises a NullPointerException.
                switch (this.classification) {
                    case 1:
                        classificationName = "ACCOUNT_PROFILE";
                        break;
                    case 2:
                        classificationName = "MINIAPP_GAMES";
                        break;
                    case 3:
                        classificationName = "LITE_CONTENT";
                        break;
                    case 4:
                        classificationName = "THIRD_PARTY";
                        break;
                    case 5:
                        classificationName = "UNCLASSIFIED";
                        break;
                    default:
                        throw null;
                }
                String sourceName;
                switch (this.source) {
                    case 1:
                        sourceName = "DIRECT_UPSTREAM";
                        break;
                    case 2:
                        sourceName = "LITE_BFF";
                        break;
                    case 3:
                        sourceName = "THIRD_PARTY";
                        break;
                    default:
                        throw null;
                }
                // Example: new Route("feed", 2, 1) prints "Route{feed
                // MINIAPP_GAMES->DIRECT_UPSTREAM}".
                return "Route{" + name + " " + (classificationName + "->" + sourceName) + "}";
            }
            default:
                return super.toString();
        }
    }
}
