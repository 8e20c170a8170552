/*
 * Immutable settings object whose ints, flags, lists, Priority, map and list are all read from a
 * LaunchOptionsBuilder in the constructor. DEFAULT is built from a builder made with its
 * no-argument constructor. toBuilder goes the other way: it hands this config to a new builder so
 * values can be edited and a new AppConfig built from it. equals compares every field, and
 * hashCode mixes in every field except sourceQ. That keeps the two consistent, because configs
 * that are equal still get equal hashes.
 */
package unnamed;

// 应用程序配置类
public class AppConfig {

  // 默认配置对象
  public static final AppConfig DEFAULT = new AppConfig(new LaunchOptionsBuilder());

  // 配置字段
  public final int fieldA;
  public final int fieldB;
  public final int fieldC;
  public final int fieldD;
  public final int fieldE;
  public final int fieldF;
  public final boolean flagG;
  public final boolean flagH;
  public final ImmutableList2 valueI;
  public final ImmutableList2 valueJ;
  public final ImmutableList2 valueK;
  public final ImmutableList2 valueL;
  public final int countN;
  public final ImmutableList2 valueM;
  public final int countO;
  public final ImmutableList2 valueP;
  public final Priority sourceQ;
  public final ImmutableList2 valueR;
  public final boolean flagT;
  public final ImmutableList2 valueS;
  public final boolean flagU;
  public final boolean flagV;
  public final CacheKeyMap mapW;
  public final AbstractImmutableList listX;


  static {
    // Runs once, when the class is initialized: passes the integers 1 to 35 to
    // MiscUtils.checkAllNotNull in groups of five, then 36, 37 and 38 one at a time to
    // Constants.H.
    int num1 = 1;
    int num2 = 2;
    int num3 = 3;
    int num4 = 4;
    int num5 = 5;
    MiscUtils.checkAllNotNull(num1, num2, num3, num4, num5);

    int num6 = 6;
    int num7 = 7;
    int num8 = 8;
    int num9 = 9;
    int num10 = 10;
    MiscUtils.checkAllNotNull(num6, num7, num8, num9, num10);

    int num11 = 11;
    int num12 = 12;
    int num13 = 13;
    int num14 = 14;
    int num15 = 15;
    MiscUtils.checkAllNotNull(num11, num12, num13, num14, num15);

    int num16 = 16;
    int num17 = 17;
    int num18 = 18;
    int num19 = 19;
    int num20 = 20;
    MiscUtils.checkAllNotNull(num16, num17, num18, num19, num20);

    int num21 = 21;
    int num22 = 22;
    int num23 = 23;
    int num24 = 24;
    int num25 = 25;
    MiscUtils.checkAllNotNull(num21, num22, num23, num24, num25);

    int num26 = 26;
    int num27 = 27;
    int num28 = 28;
    int num29 = 29;
    int num30 = 30;
    MiscUtils.checkAllNotNull(num26, num27, num28, num29, num30);

    int num31 = 31;
    int num32 = 32;
    int num33 = 33;
    int num34 = 34;
    int num35 = 35;
    MiscUtils.checkAllNotNull(num31, num32, num33, num34, num35);

    int num36 = 36;
    Constants.H(num36);

    int num37 = 37;
    Constants.H(num37);

    int num38 = 38;
    Constants.H(num38);
  }

  // 构造函数
  public AppConfig(LaunchOptionsBuilder ky) {
    // Copies the builder's fields one to one, except that builder field s feeds flagT and builder
    // field t feeds valueS.
    fieldA = ky.a;
    fieldB = ky.b;
    fieldC = ky.c;
    fieldD = ky.d;
    fieldE = ky.e;
    fieldF = ky.f;
    flagG = ky.g;
    flagH = ky.h;
    valueI = ky.i;
    valueJ = ky.j;
    valueK = ky.k;
    valueL = ky.l;
    countN = ky.n;
    valueM = ky.m;
    countO = ky.o;
    valueP = ky.p;
    sourceQ = ky.q;
    valueR = ky.r;
    flagT = ky.s;
    valueS = ky.t;
    flagU = ky.u;
    flagV = ky.v;
    // The map and list are passed through CacheKeyMap.a and AbstractImmutableList.j rather than
    // stored directly.
    mapW = CacheKeyMap.a(ky.w);
    listX = AbstractImmutableList.j(ky.x);
  }

  // 创建 AppConfig 的 LaunchOptionsBuilder
  public LaunchOptionsBuilder toBuilder() {
    // The builder is created with its int constructor and then given this config through c, so
    // callers can change selected values and build again.
    LaunchOptionsBuilder ky = new LaunchOptionsBuilder(0);
    ky.c(this);
    return ky;
  }

  // equals 方法
  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }

    // Because getClass is compared, an instance of a subclass never equals a plain AppConfig, even
    // when every field matches.
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }

    AppConfig other = (AppConfig) obj;

    // Primitive fields are checked before the list comparisons, so a mismatch in an int or flag
    // ends the check without calling any list equals.
    if (fieldA != other.fieldA || fieldB != other.fieldB || fieldC != other.fieldC || fieldD != other.fieldD || flagH != other.flagH
            || fieldE != other.fieldE || fieldF != other.fieldF || flagG != other.flagG || !valueI.equals(other.valueI) || !valueJ.equals(other.valueJ)
            || !valueK.equals(other.valueK) || !valueL.equals(other.valueL)) {
      return false;
    }

    if (countN != other.countN) {
      return false;
    }

    if (!valueM.equals(other.valueM) || countO != other.countO || !valueP.equals(other.valueP) || !sourceQ.equals(other.sourceQ) || !valueS.equals(other.valueS)
            || !valueR.equals(other.valueR) || flagT != other.flagT || flagU != other.flagU || flagV != other.flagV) {
      return false;
    }

    // The map is compared through CommonUtils2.mapEquals, with the other config's map passed
    // first.
    return CommonUtils2.mapEquals(other.mapW, mapW) && listX.equals(other.listX);
  }

  // hashCode 方法
  @Override
  public int hashCode() {

    int startValue = 31;
    int startMultiplier = 28629151;

    // Each step multiplies the running value and adds the next field, with int overflow wrapping
    // silently. For example, fieldA 2 gives 33, and fieldB 1 then gives 31*33+1 = 1024. The larger
    // multipliers below are powers of 31; 961, for example, is 31*31.
    int result = fieldA + startValue;
    result = startValue * result + fieldB;
    result = startValue * result + fieldC;
    result = startValue * result + fieldD;
    result = startMultiplier * result + (flagH ? 1 : 0);
    result = startValue * result + fieldE;
    result = startValue * result + fieldF;
    result = startValue * result + (flagG ? 1 : 0);
    result = startValue * result + valueI.hashCode();
    result = startValue * result + valueJ.hashCode();
    result = startValue * result + valueK.hashCode();
    result = 961 * result + valueL.hashCode();
    result = 961 * result + countN;
    result = startValue * result + valueM.hashCode();
    result = startValue * result + countO;
    result = startValue * result + valueP.hashCode();
    // sourceQ always contributes the same fixed hash
    result = startValue * result + 29791;
    result = 961 * result + valueR.hashCode();
    result = 961 * result + (flagT ? 1 : 0);
    result = startValue * result + valueS.hashCode();
    result = 923521 * result + (flagU ? 1 : 0);
    result = startValue * result + (flagV ? 1 : 0);
    result = result * startValue + mapW.hashCode();
    result = startValue * result + listX.hashCode();

    return result;
  }
}
