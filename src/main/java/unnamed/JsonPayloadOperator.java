/*
 * Unary operator that checks a JSONObject through DymoTemplateAdapter.requireNonBlankText with the
 * stored operator string and returns whatever that call returns.
 */
package unnamed;

import java.util.function.UnaryOperator;

import org.json.JSONObject;

public final class JsonPayloadOperator implements UnaryOperator {
   public final int context;
   public final DymoTemplateAdapter PROPERTIES;
   public final String operator;

   public JsonPayloadOperator(DymoTemplateAdapter adapter, String operator, int kind) {
      this.context = kind;
      this.PROPERTIES = adapter;
      this.operator = operator;
   }

   @Override
   public final Object apply(Object value) {
      switch (this.context) {
         case 0: {
            String operator = this.operator;
            JSONObject object = (JSONObject) value;
            return this.PROPERTIES.requireNonBlankText(operator, object);
         }
         default: {
            String operator = this.operator;
            JSONObject object = (JSONObject) value;
            return this.PROPERTIES.requireNonBlankText(operator, object);
         }
      }
   }
}
