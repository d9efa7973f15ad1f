// The fill-in sermon notes of a note page, as the app's note screen (AbstractNoteDetailFragment) drives them
// through its bridge "notesInterface": each input with a name is one note field.
function fields() { return document.querySelectorAll('input[name], textarea[name]'); }
function getFillinNotes() {
  var notes = {};
  fields().forEach(function (f) { notes[f.name] = f.value; });
  return JSON.stringify(notes);
}
function populateFillinNotes(stored) {
  var notes = typeof stored === 'string' ? JSON.parse(stored || '{}') : (stored || {});
  fields().forEach(function (f) { if (notes[f.name] !== undefined) f.value = notes[f.name]; });
}
function hideButton() { var b = document.getElementById('save-notes'); if (b) b.style.display = 'none'; }
// The copy of the notes as a Markdown file: the page's address with .md for .html
function getSaveMDUserNotesUrl() { return location.href.split('#')[0].split('?')[0].replace(/\.html$/, '.md'); }
function sendUserNotesToEmailFinal(email) {
  var request = new XMLHttpRequest();
  request.open('POST', getSaveMDUserNotesUrl().replace(/\.md$/, '/email'));
  request.setRequestHeader('Content-Type', 'application/json');
  request.send(JSON.stringify({email: email, notes: getFillinNotes()}));
}
document.addEventListener('change', function () {
  if (window.notesInterface) notesInterface.storeNotes(location.href, getFillinNotes());
});
function saveNotes() {
  if (window.notesInterface) notesInterface.saveNotes(JSON.stringify({url: getSaveMDUserNotesUrl(), json: getFillinNotes()}));
}
