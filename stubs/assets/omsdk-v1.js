// Stand-in for the open measurement service script (omsdk-v1.js) that the Java ad SDK injects into
// the HTML of ads whose bid declares OMID_1 (OmSessionFactory.injectScript). It gives the page a
// service object and keeps, in order, the events that the page's scripts post to it.
(function (w) {
  var events = [];
  w.omidService = {
    post: function (type, data) { events.push({ type: type, data: data, time: Date.now() }); },
    events: function () { return events.slice(); }
  };
})(window);
