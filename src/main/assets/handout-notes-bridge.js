// Injected into the handout page by the app. window.RandoNotes.load(), save(paragraph) and
// remove(note) send {op, payload} to RandoAppNotes.request and resolve with the app's reply
// (given to window.RandoAppNotesReply). window.RandoAppNotesTarget(identity) shows the paragraph
// whose data-note-id is identity.noteId and tells the app found, changed (its
// data-content-revision differs) or missing.
(function () {
  if (window.RandoNotes) return;
  var next = 1, pending = {};
  function request(op, payload) {
    return new Promise(function (resolve) {
      var id = String(next++);
      pending[id] = resolve;
      RandoAppNotes.request(id, JSON.stringify({op: op, payload: payload}));
    });
  }
  window.RandoAppNotesReply = function (id, reply) {
    var resolve = pending[id];
    delete pending[id];
    if (resolve) resolve(reply);
  };
  window.RandoNotes = {
    load: function () { return request('load'); },
    save: function (paragraph) { return request('save', paragraph); },
    remove: function (note) { return request('remove', note); }
  };
  window.RandoAppNotesTarget = function (identity) {
    var found = null;
    document.querySelectorAll('[data-note-id]').forEach(function (element) {
      if (element.getAttribute('data-note-id') === identity.noteId) found = element;
    });
    if (!found) return RandoAppNotes.targetResult('missing');
    found.scrollIntoView();
    RandoAppNotes.targetResult(found.getAttribute('data-content-revision') === identity.contentRevision ? 'found' : 'changed');
  };
})();
