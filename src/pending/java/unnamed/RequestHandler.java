/*
 * RequestFactory that stores, as final fields, nine animation and list-supplier objects passed to
 * its constructor. create returns null for every drawable and layer, so callers must handle a null
 * StateListener3.
 */
package unnamed;

public final class RequestHandler implements RequestFactory {

  public final KeyframeAnimatable first;
  public final u9 second;
  public final ListTransformFactory third;
  public final ListBackedSupplier fourth;
  public final ListTransformFactory fifth;
  public final ListBackedSupplier sixth;
  public final ListBackedSupplier seventh;
  public final ListBackedSupplier eighth;
  public final ListBackedSupplier ninth;

  public RequestHandler(
      KeyframeAnimatable first,
      u9 second,
      ListTransformFactory third,
      ListBackedSupplier fourth,
      ListTransformFactory fifth,
      ListBackedSupplier sixth,
      ListBackedSupplier seventh,
      ListBackedSupplier eighth,
      ListBackedSupplier ninth) {
    this.first = first;
    this.second = second;
    this.third = third;
    this.fourth = fourth;
    this.fifth = fifth;
    this.sixth = sixth;
    this.seventh = seventh;
    this.eighth = eighth;
    this.ninth = ninth;
  }

  @Override
  public final StateListener3 create(d62 drawable, vl layer) {
    return null;
  }
}
